/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.render.nametag;

import com.boehmod.blockfront.fn;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.qH;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/** The name tags of players in a match. */
public class BFPlayerNameTagRenderer {
    /** The player's tag shows the name from the player's profile. Returns whether the tag is drawn. */
    public boolean method_1340(RenderNameTagEvent event, Minecraft minecraft, fn dataHandler, LocalPlayer localPlayer, Player player,
            mV<?, ?, ?> game, qH<?, ?> gameClient, nc team) {
        hJ profile = com.boehmod.blockfront.a.a().profile(player.getUUID(), player.getScoreboardName());
        event.setContent(profile.b());
        return true;
    }
}
