/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.game;

import com.boehmod.blockfront.common.player.c;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.nf;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qK;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.st;
import com.boehmod.blockfront.th;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A game's player manager (its short name is mY, the class the game hands out). */
public abstract class AbstractGamePlayerManager {
    protected final mV<?, ?, ?> game;
    private final c<?> playerData;

    protected AbstractGamePlayerManager(mV<?, ?, ?> game, c<?> playerData) {
        this.game = game;
        this.playerData = playerData;
    }

    protected abstract nc getPlayerTeam(UUID player);

    /**
     * A player's pick of a class and level. A valid pick is stored as the player's selection, the
     * loadout is given and the notice sent; otherwise the player is told why.
     */
    public boolean changePlayerClass(ip<?, ?, ?> manager, ServerLevel level, ServerPlayer player, UUID uuid, qs matchClass, int classLevel) {
        nc team = getPlayerTeam(uuid);
        if (team == null) {
            return false;
        }
        np loadout = team.a(game).a(matchClass, classLevel);
        MutableComponent error = checkClassChangeIsValid(manager, uuid, player, team, matchClass, loadout);
        if (error != null) {
            st.a(new th(error), player);
            return false;
        }
        mV.PlayerData data = game.a(uuid);
        data.setInteger(qK.k.getKey(), matchClass.ordinal());
        data.setInteger(qK.l.getKey(), classLevel);
        nf.a(level, player, loadout);
        nf.c(player, Component.literal("Class: " + matchClass + " " + classLevel));
        return true;
    }

    /** Null when the pick is valid: the team has a loadout of that class and level. */
    public MutableComponent checkClassChangeIsValid(ip<?, ?, ?> manager, UUID uuid, ServerPlayer player, nc team, qs matchClass, np loadout) {
        return loadout == null ? Component.literal("That class is not available.") : null;
    }
}
