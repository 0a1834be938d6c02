/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.util;

import com.boehmod.blockfront.hM;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The clan prefix shown before a player's name: the player's clan in the game-mode mod's cloud. */
public final class ClanUtils {
    private static final Map<UUID, String> CLOUD_CLANS = new ConcurrentHashMap<>();

    private ClanUtils() {
    }

    /** "[clan] " in grey for a player in a cloud clan; empty otherwise. */
    public static MutableComponent getClanPrefix(hM profile) {
        String clan = profile == null ? null : CLOUD_CLANS.get(profile.getUUID());
        return clan == null ? Component.empty() : Component.literal("[" + clan + "] ").withStyle(ChatFormatting.GRAY);
    }

    /**
     * Stand-in: the player's clan in the cloud, or null for none. Named plainly: the mod names no
     * member of the game-mode mod for it.
     */
    public static void setCloudClan(UUID player, String clan) {
        if (clan == null) {
            CLOUD_CLANS.remove(player);
        } else {
            CLOUD_CLANS.put(player, clan);
        }
    }
}
