/*
 * Overrides the texture GeckoLib picks for an item when the stack being rendered has a custom
 * look. A cached pattern-composite texture takes priority. Otherwise an applied custom gun skin
 * texture, normalized through the cache's id rule, is used. If neither exists, the renderer's own
 * lookup proceeds.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.render.PatternCompositeTextureCache;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.renderer.GeoItemRenderer;

@Mixin(GeoItemRenderer.class)
public abstract class GeoItemRendererTextureMixin {
    @Inject(
            method = "getTextureLocation(Lnet/minecraft/world/item/Item;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void mercfrontcore$useFrontCoreTextureFallback(
            Item item,
            CallbackInfoReturnable<ResourceLocation> cir
    ) {
        // The method receives only the Item, so the stack comes through the accessor; a null or
        // empty stack keeps the default texture.
        ItemStack stack = ((GeoItemRendererAccessor) this).mercfrontcore$getCurrentItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }

        ResourceLocation patternComposite = PatternCompositeTextureCache.getTexture(stack).orElse(null);
        if (patternComposite != null) {
            cir.setReturnValue(patternComposite);
            return;
        }

        // ifPresent leaves cir untouched when no skin is applied, so the original method runs.
        CustomGunSkinIndex.getAppliedCustomSkinTexture(stack).map(PatternCompositeTextureCache::normalizeTextureId).ifPresent(cir::setReturnValue);
    }
}
