/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The vendor entity. */
public class lc extends Entity {
    public lc(Level level) {
        super(level);
    }
}
