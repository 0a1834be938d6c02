/*
 * Builds and caches a composited texture for item stacks that carry a pattern. getTexture checks
 * the stack and resolves the base, template and pattern texture ids, then looks them up, together
 * with the mint value, in a shared concurrent map. On a miss it reads the three images from the
 * client resource manager, blends them pixel by pixel at the base image's size, registers the
 * result as a dynamic texture and stores its id. Any exception while loading or composing yields
 * an empty Optional and caches nothing, so the next call tries again.
 */
package dev.quadelix.mercfrontcore.client.render;

import com.boehmod.blockfront.tQ;
import com.mojang.blaze3d.platform.NativeImage;

import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ItemStack;

public final class PatternCompositeTextureCache {
	/**
	 * Maps the composite key to a registered dynamic texture id. This class never removes entries,
	 * so each distinct combination is composed and registered once.
	 */
	private static final Map<String, ResourceLocation> CACHE = new ConcurrentHashMap<>();

	private PatternCompositeTextureCache() {
	}

	public static Optional<ResourceLocation> getTexture(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return Optional.empty();
		// The stack's tQ.Q value must equal Boolean.TRUE; a missing value is treated as false.
		if (!Boolean.TRUE.equals(stack.get(tQ.Q))) return Optional.empty();

		String pattern = stack.get(tQ.T);
		if (pattern == null || pattern.isBlank()) return Optional.empty();

		ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (itemId == null) return Optional.empty();

		ResourceLocation baseTexture = resolveBaseTexture(itemId, stack);
		if (baseTexture == null) return Optional.empty();

		ResourceLocation templateTexture = ResourceLocation.fromNamespaceAndPath("bf", "textures/item/" + itemId.getPath() + "_template.png");
		ResourceLocation patternTexture = GunPatternIndex.getPatternTexture(pattern);
		// A missing tQ.P value means a mint of 1.0; other values are clamped into 0..1, so 1.7
		// becomes 1.0.
		double mint = stack.get(tQ.P) == null ? 1.0D : clamp(stack.get(tQ.P), 0.0D, 1.0D);

		// Mint is rounded to four decimals in the key, so 0.123449 and 0.12341 both become
		// "0.1234" and share one texture.
		String cacheKey = baseTexture + "|" + templateTexture + "|" + patternTexture + "|" + String.format(Locale.ROOT, "%.4f", mint);
		ResourceLocation existing = CACHE.get(cacheKey);
		if (existing != null) return Optional.of(existing);

		Minecraft client = Minecraft.getInstance();
		if (client == null) return Optional.empty();

		try {
			// The streams and images are closed after compose returns. The output is a separate
			// new image, so it survives for the DynamicTexture. A missing resource makes
			// openResource throw, which lands in the catch.
			try (InputStream baseStream = openResource(client, baseTexture);
			     InputStream templateStream = openResource(client, templateTexture);
			     InputStream patternStream = openResource(client, patternTexture);
			     NativeImage baseImage = NativeImage.read(baseStream);
			     NativeImage templateImage = NativeImage.read(templateStream);
			     NativeImage patternImage = NativeImage.read(patternStream)) {

				NativeImage out = compose(baseImage, templateImage, patternImage, mint);
				TextureManager textureManager = client.getTextureManager();
				// register derives a new id from the prefix on each call, which is why the
				// returned id is cached instead of registering again.
				ResourceLocation dynamicId = textureManager.register("mercfrontcore_patterned_gun", new DynamicTexture(out));
				CACHE.put(cacheKey, dynamicId);
				return Optional.of(dynamicId);
			}
		} catch (Exception ignored) {
			return Optional.empty();
		}
	}

	private static InputStream openResource(Minecraft client, ResourceLocation id) throws Exception {
		// orElseThrow throws NoSuchElementException for an unknown id instead of returning null.
		return client.getResourceManager().getResource(id).orElseThrow().open();
	}

	/**
	 * Picks the base in priority order: an applied custom skin texture, then a skin name that is
	 * neither blank nor "default" (case-insensitive), then the plain item texture. For example,
	 * item path "rifle" with skin "winter" gives bf:textures/item/rifle_winter.png.
	 */
	private static ResourceLocation resolveBaseTexture(ResourceLocation itemId, ItemStack stack) {
		CustomGunSkinIndex.ensureInitialized();
		Optional<ResourceLocation> customTexture = CustomGunSkinIndex.getAppliedCustomSkinTexture(stack);
		if (customTexture.isPresent()) {
			return normalizeTextureId(customTexture.get());
		}

		GunSkinIndex.ensureInitialized();
		Optional<String> skinName = GunSkinIndex.getSkinName(stack);
		if (skinName.isPresent() && !skinName.get().isBlank() && !"default".equalsIgnoreCase(skinName.get())) {
			return ResourceLocation.fromNamespaceAndPath("bf", "textures/item/" + itemId.getPath() + "_" + skinName.get() + ".png");
		}
		return ResourceLocation.fromNamespaceAndPath("bf", "textures/item/" + itemId.getPath() + ".png");
	}

	/**
	 * Adds "textures/" and ".png" only when they are missing, so "bf:item/rifle" becomes
	 * "bf:textures/item/rifle.png" and a full path stays unchanged.
	 */
	public static ResourceLocation normalizeTextureId(ResourceLocation id) {
		String path = id.getPath();
		if (!path.startsWith("textures/")) {
			path = "textures/" + path;
		}
		if (!path.endsWith(".png")) {
			path = path + ".png";
		}
		return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path);
	}

	// Pixels outside the template's opaque area keep the base texture; inside it the pattern,
	// shaped by the template and weighted by the mint value, is blended over the base.
	private static NativeImage compose(NativeImage baseImage, NativeImage templateImage, NativeImage patternImage, double mint) {
		int width = baseImage.getWidth();
		int height = baseImage.getHeight();
		// The output uses the base image's size; the template and pattern are resampled to fit it.
		NativeImage out = new NativeImage(NativeImage.Format.RGBA, width, height, false);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int base = sampleScaled(baseImage, x, y, width, height);
				int template = sampleScaled(templateImage, x, y, width, height);
				int pattern = sampleScaled(patternImage, x, y, width, height);

				int templateA = alpha(template);
				// Where the template pixel is fully transparent, the base pixel is copied
				// unchanged.
				if (templateA <= 0) {
					out.setPixelRGBA(x, y, base);
					continue;
				}

				double maskAlpha = templateA / 255.0D;
				double mintOverlay = clamp(mint, 0.0D, 1.0D);
				int patternLayer = setAlpha(pattern, (int) Math.round(maskAlpha * 255.0D));
				// Lays the template's own colour over the pattern at an opacity scaled by mint.
				// With template alpha 128 and mint 0.5, a top alpha of about 0.251 over a pattern
				// alpha of about 0.502 gives a layer alpha of about 0.627 (160). With mint 0, the
				// layer is just the pattern masked by the template alpha.
				int shapedPatternLayer = alphaComposite(patternLayer, template, mintOverlay);
				int finalColor = alphaComposite(base, shapedPatternLayer, 1.0D);
				out.setPixelRGBA(x, y, finalColor);
			}
		}

		return out;
	}

	private static int sampleScaled(NativeImage image, int outX, int outY, int outWidth, int outHeight) {
		int imageX = mapCoordinate(outX, outWidth, image.getWidth());
		int imageY = mapCoordinate(outY, outHeight, image.getHeight());
		return image.getPixelRGBA(imageX, imageY);
	}

	/**
	 * Maps end to end with nearest rounding. From 16 to 32 pixels, 15 maps to 31 and 8 maps to
	 * round(8/15*31) = 17. A size of 1 or less on either side maps everything to 0, which also
	 * avoids dividing by zero.
	 */
	private static int mapCoordinate(int coordinate, int fromSize, int toSize) {
		if (toSize <= 1 || fromSize <= 1) return 0;
		double ratio = coordinate / (double) (fromSize - 1);
		int mapped = (int) Math.round(ratio * (toSize - 1));
		return Math.max(0, Math.min(toSize - 1, mapped));
	}

	/**
	 * A source-over blend on non-premultiplied colours; the multiplier scales only the top layer's
	 * alpha.
	 */
	private static int alphaComposite(int bottom, int top, double opacityMultiplier) {
		double topAlpha = (alpha(top) / 255.0D) * clamp(opacityMultiplier, 0.0D, 1.0D);
		double bottomAlpha = alpha(bottom) / 255.0D;
		double outAlpha = topAlpha + bottomAlpha * (1.0D - topAlpha);
		// Guards the division in compositeChannel, so two fully transparent inputs give 0 instead
		// of NaN.
		if (outAlpha <= 0.0D) return 0;

		int r = compositeChannel(red(bottom), red(top), bottomAlpha, topAlpha, outAlpha);
		int g = compositeChannel(green(bottom), green(top), bottomAlpha, topAlpha, outAlpha);
		int b = compositeChannel(blue(bottom), blue(top), bottomAlpha, topAlpha, outAlpha);
		int a = (int) Math.round(outAlpha * 255.0D);
		return argb(a, r, g, b);
	}

	private static int compositeChannel(int bottom, int top, double bottomAlpha, double topAlpha, double outAlpha) {
		// Weights each channel by its effective alpha, then divides by the combined alpha to
		// return a straight (non-premultiplied) value.
		double out = ((top / 255.0D) * topAlpha + (bottom / 255.0D) * bottomAlpha * (1.0D - topAlpha)) / outAlpha;
		return (int) Math.round(clamp(out, 0.0D, 1.0D) * 255.0D);
	}

	private static int setAlpha(int color, int alpha) {
		return argb(alpha, red(color), green(color), blue(color));
	}

	/**
	 * Alpha sits in the top byte. The other accessors read the three lower bytes, and argb packs
	 * them back in the same layout.
	 */
	private static int alpha(int color) { return (color >>> 24) & 0xFF; }
	private static int red(int color) { return (color >>> 16) & 0xFF; }
	private static int green(int color) { return (color >>> 8) & 0xFF; }
	private static int blue(int color) { return color & 0xFF; }
	private static int argb(int a, int r, int g, int b) { return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF); }

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
