/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.UUID;

/** Game manager base. */
public abstract class ip<A, B, C> {
    /**
     * The player-data handler. The mod reads it as an instance member of the manager, under the
     * same name as the main instance's static a(); Java source can't declare both, so in the
     * stand-in both are static and the main instance is the handler (see a).
     */
    public static uH a() {
        return com.boehmod.blockfront.a.a();
    }

    /** The game the player is in, or null. */
    public abstract mV<?, ?, ?> a(UUID player);
}
