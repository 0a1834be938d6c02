/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** Full block and sky light everywhere. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return 0xF000F0;
    }
}
