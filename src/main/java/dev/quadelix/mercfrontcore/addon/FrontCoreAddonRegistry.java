/*
 * Keeps a process-wide map of addons keyed by addon id, so each id is claimed by the first addon
 * that registers it. Lookups accept null and return false or null, and all() returns a snapshot
 * sorted by display name.
 */
package dev.quadelix.mercfrontcore.addon;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

public final class FrontCoreAddonRegistry {
    private static final Map<String, FrontCoreAddon> REGISTERED_ADDONS = new ConcurrentHashMap<>();

    private FrontCoreAddonRegistry() {
    }

    public static boolean register(FrontCoreAddon addon) {
        if (addon == null || addon.addonId() == null || addon.addonId().isBlank()) {
            throw new IllegalArgumentException("FrontCore addon registration requires a non-blank addon id.");
        }

        // putIfAbsent makes the check and the insert one atomic step, so concurrent registrations
        // of one id leave exactly one winner. The loser gets false and a warning naming the addon
        // that holds the id.
        FrontCoreAddon previous = REGISTERED_ADDONS.putIfAbsent(addon.addonId(), addon);
        if (previous != null) {
            MercFrontCore.LOGGER.warn("FrontCore addon '{}' is already registered by '{}'.", addon.addonId(), previous.displayName());
            return false;
        }

        String version = addon.version();
        // A null or blank version is logged without the v suffix.
        if (version == null || version.isBlank()) {
            MercFrontCore.LOGGER.info("Registered FrontCore addon '{}' ({}).", addon.displayName(), addon.addonId());
        } else {
            MercFrontCore.LOGGER.info("Registered FrontCore addon '{}' ({}) v{}.", addon.displayName(), addon.addonId(), version);
        }
        return true;
    }

    public static boolean isRegistered(String addonId) {
        return addonId != null && REGISTERED_ADDONS.containsKey(addonId);
    }

    public static FrontCoreAddon get(String addonId) {
        return addonId == null ? null : REGISTERED_ADDONS.get(addonId);
    }

    public static List<FrontCoreAddon> all() {
        return REGISTERED_ADDONS.values().stream()
                .sorted((left, right) -> left.displayName().compareToIgnoreCase(right.displayName()))
                .toList();
    }

    /**
     * A blank or null mod id returns false without querying the mod list.
     */
    public static boolean isModLoaded(String modId) {
        return modId != null && !modId.isBlank() && ModList.get().isLoaded(modId);
    }
}
