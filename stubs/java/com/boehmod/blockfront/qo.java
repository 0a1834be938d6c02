/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** The kill card: the player who made the kill (B), shown at the top centre of the screen. */
public class qo {
    private final UUID B;
    private final hM profile;

    public qo(hM killer) {
        this.B = killer.getUUID();
        this.profile = killer;
    }

    /** Draws the card: a 200 by 43 panel at the top centre with the killer's name. */
    public void a(Minecraft minecraft, l manager, fq dataHandler, GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
            float partialTick) {
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        int left = screenWidth / 2 - 100;
        graphics.fill(left, 0, left + 200, 43, 0x80000000);
        graphics.drawCenteredString(font, profile.b(), screenWidth / 2, 17, 0xFFFFFFFF);
        poseStack.popPose();
    }
}
