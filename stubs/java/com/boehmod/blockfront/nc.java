/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A team in a game. */
public class nc {
    private final Set<UUID> players = new LinkedHashSet<>();
    private final Loadouts loadouts = new Loadouts();

    /** The team's loadouts in the game. */
    public Loadouts a(mV<?, ?, ?> game) {
        return loadouts;
    }

    /** The players on the team. */
    public Set<UUID> h() {
        return Collections.unmodifiableSet(players);
    }

    void add(UUID player) {
        players.add(player);
    }

    void remove(UUID player) {
        players.remove(player);
    }

    /** A team's loadouts by class and level (the mod names no type for it). */
    public static final class Loadouts {
        private final Map<qs, Map<Integer, np>> byClass = new EnumMap<>(qs.class);

        /** The class's loadout at that level, or null. */
        public np a(qs matchClass, int level) {
            Map<Integer, np> levels = byClass.get(matchClass);
            return levels == null ? null : levels.get(level);
        }

        /** Stand-in set-up: the class's loadout at that level. */
        public void put(qs matchClass, int level, np loadout) {
            byClass.computeIfAbsent(matchClass, ignored -> new HashMap<>()).put(level, loadout);
        }
    }
}
