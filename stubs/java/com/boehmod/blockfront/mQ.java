/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.b;
import com.boehmod.blockfront.common.player.c;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The game-mode mod's utilities under the other set of names (see nf). */
public final class mQ {
    private mQ() {
    }

    /** The line a player's match-chat message shows as (nf.getFormattedPlayerMessage under these names). */
    public static Component a(c<?> dataHandler, mG<?, ?, ?> game, ServerPlayer player, UUID uuid, String playerName, Component message, b playerData) {
        return Component.literal(playerName + ": ").append(message);
    }
}
