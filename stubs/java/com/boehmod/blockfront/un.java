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
}
