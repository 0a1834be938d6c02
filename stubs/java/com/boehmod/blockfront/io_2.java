/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** The mod's error log. */
public final class io_2 {
    private io_2() {
    }

    public static void a(String message, Throwable error, Object[] args) {
        System.err.println("[blockfront] " + message + ": " + error);
    }
}
