/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A running game: its mode, its map and the per-player data of the players in it. */
public class mV<A, B, C> {
    private final String mode;
    private final GameMap map;
    private final Map<UUID, PlayerData> players = new LinkedHashMap<>();

    public mV(String mode, String mapName) {
        this.mode = mode;
        this.map = new GameMap(mapName);
    }

    /** The player's data in this game, or null when the player is not in it. */
    public PlayerData a(UUID player) {
        return players.get(player);
    }

    public GameMap a() {
        return map;
    }

    /** The short mode key. */
    public String F() {
        return mode;
    }

    public String E() {
        return mode;
    }

    public void join(UUID player) {
        players.putIfAbsent(player, new PlayerData());
    }

    public void leave(UUID player) {
        players.remove(player);
    }

    public static final class GameMap {
        private final String name;

        GameMap(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class PlayerData {
        private final Map<String, Integer> integers = new LinkedHashMap<>();

        public int getInteger(String key, int fallback) {
            return integers.getOrDefault(key, fallback);
        }

        public void setInteger(String key, int value) {
            integers.put(key, value);
        }
    }
}
