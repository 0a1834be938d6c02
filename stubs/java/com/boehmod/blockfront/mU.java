/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** A pose: position and rotation. */
public class mU {
    public final Vec3 c;
    public final Vec2 h;

    public mU(Vec3 position, Vec2 rotation) {
        this.c = position;
        this.h = rotation;
    }
}
