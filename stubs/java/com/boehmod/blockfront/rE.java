/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** A bullet's hit, as the hit validation receives it; the mod only names it in a descriptor. */
public class rE {
}
