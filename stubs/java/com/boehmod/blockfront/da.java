/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The lobby title screen. */
public class da extends Screen {
    public da() {
        super(Component.literal("Lobby"));
    }

    @Override
    protected void init() {
        method_774();
    }

    public void method_774() {
    }
}
