/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.UUID;

/** A player's cloud profile: the XP the game-mode mod keeps for the player. */
public class hM {
    private final UUID uuid;
    private int exp;

    public hM(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getExp() {
        return exp;
    }

    /** Stand-in: the game-mode mod awards XP in its matches; runs and tests set it here. */
    public void setExp(int exp) {
        this.exp = exp;
    }
}
