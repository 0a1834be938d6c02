/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * A game's client side (readable AbstractGameClient), generic in its game and player manager. The
 * mod names it only in descriptors and type bounds (mV's third type).
 */
public abstract class qH<G, P> {
}
