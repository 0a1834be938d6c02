/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.game;

import com.boehmod.blockfront.nc;

import java.util.UUID;

public abstract class AbstractGamePlayerManager {
    protected abstract nc getPlayerTeam(UUID player);
}
