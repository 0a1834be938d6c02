/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

/**
 * A class-select row under the other set of names (see cD): a class at a level. The mod reads its
 * one a() both as the row's loadout (na) and as its class (pZ); the stand-in's class stands for
 * the loadout picked with it (see pZ).
 */
public class cC {
    private final pZ matchClass;
    private final int level;

    public cC(pZ matchClass, int level) {
        this.matchClass = matchClass;
        this.level = level;
    }

    public pZ a() {
        return matchClass;
    }

    /** The class level (as cD.u()). */
    public int u() {
        return level;
    }
}
