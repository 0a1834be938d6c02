/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;

/** The client's player-data handler under the other set of names (see fq); the client's is it_2. */
public interface fn {
    /** The local player's profile. */
    hJ a(Minecraft minecraft);
}
