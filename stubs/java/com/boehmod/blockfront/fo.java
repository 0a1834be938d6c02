/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.b;

import java.util.UUID;

/** A player's data on the client (readable BFClientPlayerData). */
public class fo extends b {
    public fo(UUID player) {
        super(player);
    }
}
