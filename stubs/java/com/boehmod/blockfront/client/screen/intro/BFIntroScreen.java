/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.screen.intro;

import com.boehmod.blockfront.da;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The screens a client passes through before the game-mode mod's lobby. */
public abstract class BFIntroScreen extends Screen {
    protected BFIntroScreen(Component title) {
        super(title);
    }

    /** The screen after the intro: the lobby title screen. */
    public static Screen getNextIntroScreen() {
        return new da();
    }
}
