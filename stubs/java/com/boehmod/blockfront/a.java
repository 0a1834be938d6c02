/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The game-mode mod's main instance. The mod reads both a static a() (this instance) and an
 * instance a() (its game manager) under one name, which Java source cannot declare twice, so in
 * the stand-in the main instance is its own game manager, and its player-data handler too.
 */
public class a extends un implements uH {
    private static final a INSTANCE = new a();
    /** The cloud's profiles, which server and client read alike; each is an hJ (see there). */
    private final Map<UUID, hJ> profiles = new ConcurrentHashMap<>();

    public static a a() {
        return INSTANCE;
    }

    @Override
    public hM a(ServerPlayer player) {
        return profile(player.getUUID(), player.getScoreboardName());
    }

    /** Stand-in: the player's profile as the client reads it from the cloud (see it_2). */
    public hJ profile(UUID player, String name) {
        return profiles.computeIfAbsent(player, uuid -> new hJ(uuid, name));
    }
}
