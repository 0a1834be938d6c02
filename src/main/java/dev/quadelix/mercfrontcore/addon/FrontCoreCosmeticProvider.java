/*
 * Extends the addon contract with cosmetic data an addon can supply: custom skins per gun keyed by
 * skin name, gun pattern names per gun and global, pattern dimensions and textures, and kill card
 * frames keyed by frame id. Every getter defaults to an immutable empty collection, so a provider
 * overrides only what it offers.
 */
package dev.quadelix.mercfrontcore.addon;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface FrontCoreCosmeticProvider extends FrontCoreAddon {
    default Map<ResourceLocation, Map<String, CustomGunSkinEntry>> customGunSkins() {
        return Map.of();
    }

    default Map<ResourceLocation, Set<String>> gunPatterns() {
        return Map.of();
    }

    default Set<String> globalGunPatterns() {
        return Set.of();
    }

    default Map<String, GunPatternDimensions> gunPatternDimensions() {
        return Map.of();
    }

    default Map<String, ResourceLocation> gunPatternTextures() {
        return Map.of();
    }

    default Map<String, KillCardFrameEntry> killCardFrames() {
        return Map.of();
    }

    record CustomGunSkinEntry(ResourceLocation texture, String rarity) {
    }

    record GunPatternDimensions(int width, int height) {
    }

    record KillCardFrameEntry(ResourceLocation texture, int width, int height, String rarity, String displayName) {
    }
}
