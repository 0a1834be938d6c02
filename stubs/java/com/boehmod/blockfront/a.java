/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * The game-mode mod's main instance. The mod reads both a static a() (this instance) and an
 * instance a() (its game manager) under one name, which Java source cannot declare twice, so in
 * the stand-in the main instance is its own game manager.
 */
public class a extends un {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }
}
