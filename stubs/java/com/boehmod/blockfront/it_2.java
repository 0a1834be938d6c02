/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.Minecraft;

/**
 * The client's version checker. The stand-in's checker has always heard of a newer version.
 *
 * The mod reads the client manager's one a() (see l) as this checker, as the game the client is
 * in (mV, with the client's teams and loadouts), as the client's player-data handler (fq, fn) and
 * as the cloud connection state (h). In the stand-in the client keeps one object that is all of
 * them: this checker, h.OFFLINE.
 */
public class it_2 extends mV<it_2, mY<it_2>, qH<it_2, mY<it_2>>> implements h, fq, fn {
    private boolean updateAvailable = true;
    private int checks;

    it_2() {
        super("", "");
    }

    public boolean hasUpdate() {
        return updateAvailable;
    }

    /** Called each client update; would ask the update server and pop up the notice. */
    public void onUpdate() {
        checks++;
    }

    public int checks() {
        return checks;
    }

    /** The local player's profile, read from the cloud as the server reads it. */
    @Override
    public hJ a(Minecraft minecraft) {
        if (minecraft.player == null) {
            return null;
        }
        return com.boehmod.blockfront.a.a().profile(minecraft.player.getUUID(), minecraft.player.getScoreboardName());
    }
}
