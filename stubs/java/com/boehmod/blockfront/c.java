/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** Holder of the client manager. */
public final class c {
    private c() {
    }

    public static l a() {
        return l.b();
    }
}
