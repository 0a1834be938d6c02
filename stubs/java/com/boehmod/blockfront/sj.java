/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The payload a client sends when its player starts or stops aiming. */
public class sj {
    private final boolean aiming;

    public sj(boolean aiming) {
        this.aiming = aiming;
    }

    /** Whether the player aims. */
    public boolean bY() {
        return aiming;
    }

    /**
     * The server's handler. The game-mode mod uses the state in its own weapon handling, which the
     * stand-in leaves out.
     */
    public static void a(sj payload, IPayloadContext context) {
    }
}
