/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's cloud profile under the other set of names (see hM). The mod reads the client's one
 * player-data handler (see it_2) both as fq, which gives an hM, and as fn, which gives an hJ; so
 * in the stand-in an hJ is an hM, every profile is an hJ, and both sets of names read one profile.
 */
public class hJ extends hM {
    private final Map<Integer, Integer> classExp = new ConcurrentHashMap<>();

    public hJ(UUID uuid) {
        super(uuid);
    }

    public hJ(UUID uuid, String name) {
        super(uuid, name);
    }

    /** The player's XP with one match class, by the class's ordinal (readable getExpForClass). */
    public int getExpForClass(int classOrdinal) {
        return classExp.getOrDefault(classOrdinal, 0);
    }

    /** Stand-in: the game-mode mod awards class XP in its matches; runs and tests set it here. */
    public void setExpForClass(int classOrdinal, int exp) {
        classExp.put(classOrdinal, exp);
    }
}
