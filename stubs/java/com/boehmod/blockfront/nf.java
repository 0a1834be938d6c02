/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.b;
import com.boehmod.blockfront.common.player.c;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The game-mode mod's utilities (readable name BFUtils). */
public final class nf {
    private nf() {
    }

    /** Gives the player the loadout (readable name giveLoadout): the inventory is emptied, then filled with the loadout's items. */
    public static void a(ServerLevel level, ServerPlayer player, np loadout) {
        player.getInventory().clearContent();
        for (ItemStack item : loadout.items()) {
            player.getInventory().add(item.copy());
        }
        player.getInventory().setChanged();
    }

    /** Shows the player a notice (readable name sendNoticeMessage). */
    public static void c(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
    }

    /** The online player with that UUID, or null. */
    public static ServerPlayer a(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    /** The team's loadout of the class at that level, or null. */
    public static np a(mV<?, ?, ?> game, nc team, qs matchClass, int level) {
        return team.a(game).a(matchClass, level);
    }

    /** The line a player's match-chat message shows as. */
    public static Component getFormattedPlayerMessage(c<?> dataHandler, mV<?, ?, ?> game, ServerPlayer player, UUID uuid, String playerName, Component message, b playerData) {
        return Component.literal(playerName + ": ").append(message);
    }

    /** Gives a respawning player the loadout of the class and level the player picked, if any. */
    public static void method_2950(ServerLevel level, ServerPlayer player, mV<?, ?, ?> game, nc team) {
        mV.PlayerData data = game.a(player.getUUID());
        int classOrdinal = data.getInteger(qK.k.getKey(), -1);
        int classLevel = data.getInteger(qK.l.getKey(), -1);
        if (classOrdinal < 0 || classOrdinal >= qs.values().length || classLevel < 0) {
            return;
        }
        np loadout = a(game, team, qs.values()[classOrdinal], classLevel);
        if (loadout != null) {
            a(level, player, loadout);
        }
    }

    /** Gives a player of the game the picked loadout again, when the player is online and on a team. */
    public static void method_2945(ServerLevel level, mV<?, ?, ?> game, UUID uuid) {
        ServerPlayer player = a(uuid);
        nc team = game.b().a(uuid);
        if (player != null && team != null) {
            method_2950(level, player, game, team);
        }
    }
}
