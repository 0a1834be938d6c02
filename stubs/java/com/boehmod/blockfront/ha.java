/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;

/** Screen steps of the game-mode mod. */
public final class ha {
    private ha() {
    }

    /** Closes the open screen: the client goes back to the game. */
    public static void d(Minecraft minecraft) {
        minecraft.setScreen(null);
    }
}
