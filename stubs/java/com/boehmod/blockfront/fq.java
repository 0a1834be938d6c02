/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;

/** The client's player-data handler (readable ClientPlayerDataHandler); the client's is it_2. */
public interface fq {
    /** The local player's profile. */
    hM a(Minecraft minecraft);
}
