/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.resources.ResourceLocation;

/** Resource locations of the game-mode mod. */
public final class iq {
    private iq() {
    }

    /** The path in the game-mode mod's namespace, "bf". */
    public static ResourceLocation d(String path) {
        return ResourceLocation.fromNamespaceAndPath("bf", path);
    }
}
