/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront.client.render;

import com.boehmod.blockfront.fn;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.qH;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Style;

/** The game-mode mod's drawing steps. */
public final class BFRendering {
    private BFRendering() {
    }

    /** One entry of the match's tab list: the player's name from the profile, in the entry's style, at x, y. */
    public static void renderTabListEntry(PoseStack poseStack, Minecraft minecraft, l manager, fn dataHandler, hJ profile,
            GuiGraphics graphics, Font font, mV<?, ?, ?> game, qH<?, ?> gameClient, UUID uuid, Style style, Collection<?> players,
            float x, float y, float width, float alpha, int color) {
        graphics.drawString(font, profile.b().setStyle(style), (int) x, (int) y, color, false);
    }
}
