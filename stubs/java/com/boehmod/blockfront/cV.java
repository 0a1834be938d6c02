/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The mode intro screen. */
public class cV extends Screen {
    public cV() {
        super(Component.literal("Mode Intro"));
    }

    /** The "play offline" choice. */
    public void method_684(Button button) {
    }

    /** Shows the update popup for the checker. */
    public void method_675(it_2 checker) {
    }
}
