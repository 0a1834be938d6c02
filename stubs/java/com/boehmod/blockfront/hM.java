/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A player's cloud profile: the XP the game-mode mod keeps for the player, and the player's name. */
public class hM {
    private final UUID uuid;
    /** The name as given to the profile; the stand-in cloud keeps it (see a.saveProfiles). */
    final String name;
    private int exp;

    public hM(UUID uuid) {
        this(uuid, null);
    }

    public hM(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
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

    /** The player's name as shown (readable method_1715): the name, or the id when none is known. */
    public MutableComponent b() {
        return Component.literal(name != null ? name : uuid.toString());
    }
}
