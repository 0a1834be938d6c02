/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.boehmod.blockfront.client.screen.intro.BFIntroScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The mode intro screen. */
public class cV extends BFIntroScreen {
    public cV() {
        super(Component.literal("Mode Intro"));
    }

    /** The "play offline" choice: on to the next intro screen. */
    public void method_684(Button button) {
        minecraft.setScreen(getNextIntroScreen());
    }

    /** Shows the update popup when the checker has heard of a newer version. */
    public void method_675(it_2 checker) {
        if (checker.hasUpdate()) {
            minecraft.setScreen(new Screen(Component.literal("Update available")) {
            });
        }
    }
}
