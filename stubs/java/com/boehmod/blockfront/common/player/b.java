/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.common.player;

import java.util.UUID;

/** A player's data in a game (readable name BFAbstractPlayerData): whose it is and whether the player aims. */
public class b {
    /** The player. */
    protected UUID M;
    /** Whether the player is aiming. */
    protected boolean gW;

    public b() {
    }

    public b(UUID player) {
        this.M = player;
    }

    /** Whether the player is aiming. */
    public boolean as() {
        return gW;
    }

    /** Stand-in: the game-mode mod's aim key (or its aim payload, for another player) sets it. */
    public void setAiming(boolean aiming) {
        this.gW = aiming;
    }
}
