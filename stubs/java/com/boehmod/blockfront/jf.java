/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.world.level.block.Block;

/** A block drawn by a baked entity renderer. */
public class jf extends Block {
}
