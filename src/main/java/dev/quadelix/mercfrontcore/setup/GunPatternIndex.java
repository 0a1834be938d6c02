package dev.quadelix.mercfrontcore.setup;

import com.boehmod.blockfront.GunSkinCatalog;

import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticProvider;
import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Index of the gun patterns that add-ons supply through the cosmetic registry: which patterns each
 * gun can wear, and each pattern's size and texture. It is built once, on first use, from the
 * providers registered by then.
 */
public final class GunPatternIndex {
    /**
     * Per gun id, the pattern names the gun can wear: its own, then every global pattern. Empty
     * until ensureInitialized has run, and not changed afterwards.
     */
    public static final Map<ResourceLocation, Set<String>> PATTERNS = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * The size a pattern has when no provider gives one, the same default the JSON provider uses.
     */
    private static final PatternDimensions DEFAULT_DIMENSIONS = new PatternDimensions(320, 320);

    // Keyed by the lower-cased name: the stores match pattern names ignoring case.
    private static volatile Map<String, PatternDimensions> dimensionsByName = Map.of();
    private static volatile Map<String, ResourceLocation> texturesByName = Map.of();
    private static volatile boolean initialized = false;

    private GunPatternIndex() {
    }

    /**
     * Reads every provider's patterns once. Global patterns go to every gun the game-mode mod has
     * and to every gun a provider lists patterns for. When providers disagree on a pattern's size
     * or texture, the one whose display name sorts first wins.
     */
    public static void ensureInitialized() {
        if (initialized) {
            return;
        }
        synchronized (GunPatternIndex.class) {
            if (initialized) {
                return;
            }
            Map<ResourceLocation, Set<String>> patterns = new LinkedHashMap<>();
            Set<String> globalPatterns = new LinkedHashSet<>();
            Map<String, PatternDimensions> dimensions = new LinkedHashMap<>();
            Map<String, ResourceLocation> textures = new LinkedHashMap<>();

            GunSkinCatalog.getGunSkins().keySet().forEach(gunId -> patterns.put(gunId, new LinkedHashSet<>()));
            for (FrontCoreCosmeticProvider provider : FrontCoreCosmeticRegistry.all()) {
                provider.gunPatterns().forEach((gunId, names) ->
                        patterns.computeIfAbsent(gunId, ignored -> new LinkedHashSet<>()).addAll(nonBlank(names)));
                globalPatterns.addAll(nonBlank(provider.globalGunPatterns()));
                provider.gunPatternDimensions().forEach((name, size) -> {
                    if (name != null && size != null) {
                        dimensions.putIfAbsent(key(name), new PatternDimensions(size.width(), size.height()));
                    }
                });
                provider.gunPatternTextures().forEach((name, texture) -> {
                    if (name != null && texture != null) {
                        textures.putIfAbsent(key(name), texture);
                    }
                });
            }

            // A gun that ends up with no pattern at all gets no entry.
            patterns.forEach((gunId, names) -> {
                names.addAll(globalPatterns);
                if (!names.isEmpty()) {
                    PATTERNS.put(gunId, Collections.unmodifiableSet(names));
                }
            });
            dimensionsByName = dimensions;
            texturesByName = textures;
            initialized = true;
        }
    }

    /**
     * Never null: a pattern no provider sizes, "default" included, is 320 by 320. Names match
     * ignoring case.
     */
    public static PatternDimensions getPatternDimensions(String patternName) {
        ensureInitialized();
        return patternName == null ? DEFAULT_DIMENSIONS : dimensionsByName.getOrDefault(key(patternName), DEFAULT_DIMENSIONS);
    }

    /**
     * The patterns this gun can wear, or empty when it can wear none.
     */
    public static Optional<Set<String>> getPatternNames(Item item) {
        ensureInitialized();
        return item == null ? Optional.empty() : Optional.ofNullable(PATTERNS.get(BuiltInRegistries.ITEM.getKey(item)));
    }

    /**
     * The texture a provider gives for the pattern, or null when none does. Names match ignoring
     * case.
     */
    public static ResourceLocation getPatternTexture(String patternName) {
        ensureInitialized();
        return patternName == null ? null : texturesByName.get(key(patternName));
    }

    private static Set<String> nonBlank(Set<String> names) {
        Set<String> out = new LinkedHashSet<>();
        if (names != null) {
            names.stream().filter(name -> name != null && !name.isBlank()).forEach(out::add);
        }
        return out;
    }

    private static String key(String patternName) {
        return patternName.toLowerCase(Locale.ROOT);
    }

    public record PatternDimensions(int width, int height) {
    }
}
