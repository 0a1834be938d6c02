/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/** The Infected game under the name most of the mod uses (see pi). */
public class pz extends mV<Object, Object, Object> {
    private lc vendor;

    public pz(String mapName) {
        super("inf", mapName);
    }

    /** Spawns the game's vendor, then teleports it to the pose. */
    public void relocateVendor(ServerLevel level, nj pose) {
        lc spawned = new lc(level);
        level.addFreshEntity(spawned);
        spawned.teleportTo(level, pose.c.x(), pose.c.y() + 1.0, pose.c.z(), Set.of(), pose.h.x, pose.h.y);
        vendor = spawned;
    }

    /**
     * Stand-in: the game's vendor, or null before it is first placed. Named plainly: the mod names
     * no member of the game-mode mod for it.
     */
    public lc getVendor() {
        return vendor;
    }
}
