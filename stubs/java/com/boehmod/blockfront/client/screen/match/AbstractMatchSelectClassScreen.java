/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.screen.match;

import com.boehmod.blockfront.cC;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.na;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.qH;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The class-select screen's base: the team and game it is shown for, the selected row and an error line. */
public abstract class AbstractMatchSelectClassScreen extends Screen {
    /** How long an error stays shown: three seconds of client ticks. */
    protected static final int ERROR_TICKS = 60;

    private nc field_1216;
    private mV<?, ?, ?> field_1217;
    /** The selected row, or null. */
    protected cC field_1214;
    /** The error line and the ticks it stays shown. */
    protected Component errorMessage;
    protected int errorTicks;

    protected AbstractMatchSelectClassScreen(Component title, nc team, mV<?, ?, ?> game) {
        super(title);
        this.field_1216 = team;
        this.field_1217 = game;
    }

    /** Stand-in: the player selects a row (the game-mode mod's click on it). */
    public void select(cC row) {
        this.field_1214 = row;
    }

    /** Shows the error in red under the rows for a while. */
    public abstract void showErrorMessage(Component message);

    @Override
    public void tick() {
        if (errorTicks > 0 && --errorTicks == 0) {
            errorMessage = null;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (field_1214 != null && minecraft.player != null) {
            // The screen has no game client of its own in the stand-in's game.
            method_5485(graphics.pose(), graphics, null, minecraft.player, l.b().a().a(minecraft), field_1214.a(), 10, 30);
        }
        if (errorMessage != null) {
            graphics.drawString(font, errorMessage, 10, height - 20, 0xFFFF5555, true);
        }
    }

    /** The selected row's XP line: the player's XP with the class, against the XP its loadout needs. */
    protected void method_5485(PoseStack poseStack, GuiGraphics graphics, qH<?, ?> gameClient, LocalPlayer player, hJ profile,
            na loadout, int x, int y) {
        int exp = profile.getExpForClass(field_1214.a().ordinal());
        graphics.drawString(font, "XP " + exp + " / " + loadout.aJ(), x, y, 0xFFFFFFFF, true);
    }
}
