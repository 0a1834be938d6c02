/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The server's game manager: the running games. */
public class un extends ip<Object, Object, Object> {
    private final List<mV<?, ?, ?>> games = new ArrayList<>();

    @Override
    public mV<?, ?, ?> a(UUID player) {
        for (mV<?, ?, ?> game : games) {
            if (game.a(player) != null) {
                return game;
            }
        }
        return null;
    }

    public List<mV<?, ?, ?>> games() {
        return games;
    }

    /**
     * Puts the player into a lobby of the mode (a short mode key such as "tdm"), out of any game
     * the player is in: the first game of that mode, or a new one. Named plainly: the tree names no
     * member of the game-mode mod for this step.
     */
    public mV<?, ?, ?> joinLobby(UUID player, String mode) {
        games.forEach(game -> game.leave(player));
        mV<?, ?, ?> lobby = games.stream()
                .filter(game -> game.F().equals(mode))
                .findFirst()
                .orElseGet(() -> {
                    mV<?, ?, ?> created = new mV<>(mode, "Lobby");
                    games.add(created);
                    return created;
                });
        lobby.join(player);
        return lobby;
    }
}
