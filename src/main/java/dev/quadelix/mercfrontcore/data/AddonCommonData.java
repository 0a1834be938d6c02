package dev.quadelix.mercfrontcore.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding data both sides keep: the profile overrides per player.
 */
public final class AddonCommonData {
    private static final AddonCommonData INSTANCE = new AddonCommonData();

    /**
     * Concurrent, because ClearProfileOverridesPacket removes from it on the network thread.
     */
    private final Map<UUID, ProfileOverrideData> profileOverrides = new ConcurrentHashMap<>();

    private AddonCommonData() {
    }

    public static AddonCommonData getInstance() {
        return INSTANCE;
    }

    /**
     * Live view of the map, not a copy.
     */
    public Map<UUID, ProfileOverrideData> getProfileOverrides() {
        return this.profileOverrides;
    }
}
