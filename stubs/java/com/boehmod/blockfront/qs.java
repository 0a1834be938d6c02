/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/** A class a player picks in a match. */
public enum qs {
    RIFLEMAN,
    LIGHT_INFANTRY,
    ASSAULT,
    SUPPORT,
    MEDIC,
    SNIPER,
    GUNNER,
    ANTI_TANK,
    SPECIALIST,
    COMMANDER
}
