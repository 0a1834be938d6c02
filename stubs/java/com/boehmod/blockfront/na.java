/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** A class's loadout under the other set of names (see np): the XP it needs. */
public interface na {
    /** The XP a player needs for this loadout; 0 or less for none. */
    int aJ();
}
