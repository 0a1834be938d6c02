/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.c;

import net.minecraft.server.level.ServerPlayer;

/** The server's player-data handler. */
public interface uH extends c<Object> {
    /** The player's profile. */
    hM a(ServerPlayer player);
}
