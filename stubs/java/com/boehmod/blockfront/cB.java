/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.client.screen.match.AbstractMatchSelectClassScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The class-select screen under its short name (readable AbstractMatchSelectClassScreen, whose
 * members it has). Its two type parameters are the game types it is shown for; the mod names them
 * only as wildcards.
 */
public abstract class cB<A, B> extends AbstractMatchSelectClassScreen {
    /** The client. */
    protected final Minecraft e;

    protected cB(Minecraft e, Component title, nc team, mV<?, ?, ?> game) {
        super(title, team, game);
        this.e = e;
    }

    /** Shows the error message (readable showErrorMessage). */
    public void b(Component message) {
        showErrorMessage(message);
    }
}
