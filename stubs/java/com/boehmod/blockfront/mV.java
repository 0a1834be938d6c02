/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A running game: its mode, its map and the per-player data of the players in it. */
public class mV<A, B, C> {
    private final String mode;
    private final GameMap map;
    private final Map<UUID, PlayerData> players = new LinkedHashMap<>();
    private final mY<?> playerManager = new mY<>(this, ip.a());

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

    /** The game's player manager: its teams. */
    public mY<?> b() {
        return playerManager;
    }

    /** A player asks to play a class at a level; the player manager decides. */
    public void handleClassChangeRequest(ip<?, ?, ?> manager, ServerLevel level, ServerPlayer player, UUID uuid, qs matchClass, int classLevel) {
        playerManager.changePlayerClass(manager, level, player, uuid, matchClass, classLevel);
    }

    /** Ends the match: each player learns whether the player won. */
    public void finishMatch(ServerLevel level, ip<?, ?, ?> manager, qJ stat, boolean isServer, nn winner, Set<UUID> allPlayers) {
        for (UUID uuid : allPlayers) {
            boolean win = winner.f != null && winner.f.h().contains(uuid) || winner.k != null && winner.k.contains(uuid);
            onPlayerMatchFinished(manager, true, uuid, Component.literal(win ? "Victory" : "Defeat"), win);
        }
    }

    /** One player's end of the match: the result toast, when asked for. */
    public void onPlayerMatchFinished(ip<?, ?, ?> manager, boolean sendWinToast, UUID uuid, Component subtitle, boolean win) {
        ServerPlayer player = nf.a(uuid);
        if (sendWinToast && player != null) {
            player.displayClientMessage(subtitle, false);
        }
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
