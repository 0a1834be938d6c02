/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * A class a player picks in a match, under the other set of names (see qs). The mod reads a
 * class-select row's one a() (see cC) both as its class and as its loadout (na), so in the stand-in
 * a class also stands for the loadout picked with it.
 */
public enum pZ implements na {
    RIFLEMAN,
    LIGHT_INFANTRY,
    ASSAULT,
    SUPPORT,
    MEDIC,
    SNIPER,
    GUNNER,
    ANTI_TANK,
    SPECIALIST,
    COMMANDER;

    private int minimumXp;

    /** The minimum XP of the loadout picked with this class; 0 or less for none. */
    @Override
    public int aJ() {
        return minimumXp;
    }

    /** Stand-in: the game-mode mod's loadouts set the XP they need; runs and tests set it here. */
    public void setMinimumXp(int minimumXp) {
        this.minimumXp = minimumXp;
    }
}
