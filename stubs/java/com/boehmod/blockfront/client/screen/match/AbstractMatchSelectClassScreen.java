/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.screen.match;

import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractMatchSelectClassScreen extends Screen {
    private nc field_1216;
    private mV<?, ?, ?> field_1217;

    protected AbstractMatchSelectClassScreen(Component title, nc team, mV<?, ?, ?> game) {
        super(title);
        this.field_1216 = team;
        this.field_1217 = game;
    }
}
