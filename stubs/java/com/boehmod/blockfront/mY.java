/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.common.player.c;
import com.boehmod.blockfront.game.AbstractGamePlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A game's player manager under its short name: the game's teams and who is on which. */
public class mY<G extends mV<?, ?, ?>> extends AbstractGamePlayerManager {
    private final List<nc> teams = new ArrayList<>();

    public mY(G game, c<?> playerData) {
        super(game, playerData);
    }

    /** The player's team, or null. */
    public nc a(UUID player) {
        return getPlayerTeam(player);
    }

    @Override
    protected nc getPlayerTeam(UUID player) {
        for (nc team : teams) {
            if (team.h().contains(player)) {
                return team;
            }
        }
        return null;
    }

    /**
     * Stand-in: puts the player on the team and off any other. Named plainly: the mod names no
     * member of the game-mode mod for this step.
     */
    public void joinTeam(UUID player, nc team) {
        teams.forEach(other -> other.remove(player));
        if (!teams.contains(team)) {
            teams.add(team);
        }
        team.add(player);
    }
}
