/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.common.player;

import com.boehmod.blockfront.hM;

import net.minecraft.server.level.ServerPlayer;

/**
 * The player-data handler (readable name PlayerDataHandler), generic in a type the mod never
 * names. The server's handler (uH) is one.
 */
public interface c<D> {
    /** The player's profile. */
    hM a(ServerPlayer player);
}
