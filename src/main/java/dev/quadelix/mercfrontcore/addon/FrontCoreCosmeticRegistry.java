/*
 * Holds cosmetic providers keyed by addon id and answers kill card frame queries across all of
 * them. Registering a provider also registers it as a plain addon in FrontCoreAddonRegistry, so
 * both registries see it. Frame lookups scan providers in display-name order and take the first
 * match, and the typed getters fill in defaults for missing frames or fields.
 */
package dev.quadelix.mercfrontcore.addon;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class FrontCoreCosmeticRegistry {
    private static final Map<String, FrontCoreCosmeticProvider> REGISTERED_PROVIDERS = new ConcurrentHashMap<>();

    private FrontCoreCosmeticRegistry() {
    }

    public static boolean register(FrontCoreCosmeticProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("FrontCore cosmetic provider cannot be null.");
        }

        // A null or blank id throws from the addon registry before anything is stored here. A
        // duplicate addon id only makes that call return false, and the provider is still stored
        // below.
        boolean addonRegistered = FrontCoreAddonRegistry.register(provider);
        FrontCoreCosmeticProvider previous = REGISTERED_PROVIDERS.putIfAbsent(provider.addonId(), provider);
        if (previous != null) {
            MercFrontCore.LOGGER.warn("FrontCore cosmetic provider '{}' is already registered by '{}'.", provider.addonId(), previous.displayName());
            return false;
        }

        // The addon registry logs its own success line, so this message appears only when that
        // registry already held the id.
        if (!addonRegistered) {
            MercFrontCore.LOGGER.info("Registered FrontCore cosmetic provider '{}' ({}).", provider.displayName(), provider.addonId());
        }
        return true;
    }

    public static boolean isRegistered(String addonId) {
        return addonId != null && REGISTERED_PROVIDERS.containsKey(addonId);
    }

    public static FrontCoreCosmeticProvider get(String addonId) {
        return addonId == null ? null : REGISTERED_PROVIDERS.get(addonId);
    }

    public static List<FrontCoreCosmeticProvider> all() {
        return REGISTERED_PROVIDERS.values().stream()
                .sorted((left, right) -> left.displayName().compareToIgnoreCase(right.displayName()))
                .toList();
    }

    public static Set<String> killCardFrameIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (FrontCoreCosmeticProvider provider : all()) {
            ids.addAll(provider.killCardFrames().keySet());
        }
        // Set.copyOf returns an immutable set with unspecified iteration order, so the
        // display-name order gathered above is not kept. Ids shared by several providers appear
        // once.
        return Set.copyOf(ids);
    }

    public static FrontCoreCosmeticProvider.KillCardFrameEntry getKillCardFrame(String frameId) {
        if (frameId == null || frameId.isBlank()) {
            return null;
        }
        // If two providers define the same frame id, the one whose display name sorts first
        // case-insensitively wins. For example, "Alpha Pack" wins over "beta pack".
        for (FrontCoreCosmeticProvider provider : all()) {
            FrontCoreCosmeticProvider.KillCardFrameEntry entry = provider.killCardFrames().get(frameId);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public static ResourceLocation getKillCardFrameTexture(String frameId) {
        FrontCoreCosmeticProvider.KillCardFrameEntry entry = getKillCardFrame(frameId);
        return entry == null ? null : entry.texture();
    }

    public static String getKillCardFrameRarity(String frameId) {
        FrontCoreCosmeticProvider.KillCardFrameEntry entry = getKillCardFrame(frameId);
        // Unknown frames and blank rarities both yield COAL.
        return entry == null || entry.rarity() == null || entry.rarity().isBlank() ? "COAL" : entry.rarity();
    }

    public static String getKillCardFrameDisplayName(String frameId) {
        FrontCoreCosmeticProvider.KillCardFrameEntry entry = getKillCardFrame(frameId);
        if (entry != null && entry.displayName() != null && !entry.displayName().isBlank()) {
            return entry.displayName();
        }
        // With no usable display name, the frame id itself is shown, and a null id becomes an
        // empty string.
        return frameId == null ? "" : frameId;
    }
}
