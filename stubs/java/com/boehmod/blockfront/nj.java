/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** A pose, position and rotation (readable name FDSPose), under the name most of the mod uses (see mU). */
public class nj extends mU {
    public nj(Vec3 position, Vec2 rotation) {
        super(position, rotation);
    }
}
