/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;

/** The Infected game. */
public class pi extends mV<Object, Object, Object> {
    public pi(String mapName) {
        super("inf", mapName);
    }

    /** Spawns the vendor, then teleports it to the pose. */
    public lc relocateVendor(ServerLevel level, mU pose) {
        lc vendor = new lc(level);
        level.addFreshEntity(vendor);
        vendor.teleportTo(level, pose.c.x(), pose.c.y() + 1.0, pose.c.z(), Set.of(), pose.h.x, pose.h.y);
        return vendor;
    }
}
