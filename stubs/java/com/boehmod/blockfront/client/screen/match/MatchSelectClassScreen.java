/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.screen.match;

import com.boehmod.blockfront.cB;
import com.boehmod.blockfront.cC;
import com.boehmod.blockfront.cD;
import com.boehmod.blockfront.ha;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.st;
import com.boehmod.blockfront.tp;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The screen where a player picks a class and level in a match. */
public class MatchSelectClassScreen extends cB<Object, Object> {
    public MatchSelectClassScreen(Minecraft minecraft, nc team, mV<?, ?, ?> game) {
        super(minecraft, Component.literal("Select Class"), team, game);
    }

    @Override
    public void showErrorMessage(Component message) {
        errorMessage = message;
        errorTicks = ERROR_TICKS;
    }

    /** A row is picked: the screen closes and the pick goes to the server. */
    public void method_896(cD row) {
        ha.d(e);
        st.c(new tp(row.a(), row.u()));
    }

    /** The same for a row under the other set of names (see cC). */
    public void method_896(cC row) {
        ha.d(e);
        st.c(new tp(qs.valueOf(row.a().name()), row.u()));
    }
}
