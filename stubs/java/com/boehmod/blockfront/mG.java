/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** A running game under the other set of names (see mV). */
public class mG<A, B, C> extends mV<A, B, C> {
    public mG(String mode, String mapName) {
        super(mode, mapName);
    }
}
