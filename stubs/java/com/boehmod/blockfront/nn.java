/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.Set;
import java.util.UUID;

/** The winners of a match (readable name WinningTeamData): the winning team, and players who won on their own. */
public class nn {
    public final nc f;
    public final Set<UUID> k;

    public nn(nc team, Set<UUID> players) {
        this.f = team;
        this.k = players;
    }
}
