/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The game-mode mod's network sender. */
public final class st {
    private st() {
    }

    /** Sends the message payload to the player, whose client shows it. */
    public static void a(th payload, ServerPlayer player) {
        player.displayClientMessage(payload.message(), false);
    }

    /** Sends the client's payload to the (integrated) server, which handles it for the local player. */
    public static void c(tp payload) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(client.player.getUUID());
        if (sender != null) {
            payload.handle(sender);
        }
    }
}
