/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.UUID;

/** Game manager base. */
public abstract class ip<A, B, C> {
    /** The game the player is in, or null. */
    public abstract mV<?, ?, ?> a(UUID player);
}
