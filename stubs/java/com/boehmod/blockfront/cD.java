/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A row of the class-select screen (readable unnamed.BF_197): a class at a level, with its loadout. */
public class cD {
    private qs field_1241;
    private int field_1249;
    private cB<?, ?> field_1240;
    private final np loadout;

    public cD(cB<?, ?> screen, qs matchClass, int level, np loadout) {
        this.field_1240 = screen;
        this.field_1241 = matchClass;
        this.field_1249 = level;
        this.loadout = loadout;
    }

    public qs a() {
        return field_1241;
    }

    /** The class level. */
    public int u() {
        return field_1249;
    }

    /** Draws the row: the class and level, and the XP its loadout needs when it needs any. */
    public void method_981(PoseStack poseStack, Minecraft minecraft, l manager, GuiGraphics graphics, fq dataHandler, Font font,
            int x, int y, float mouseX, float mouseY) {
        graphics.drawString(font, field_1241 + " " + field_1249, x, y, 0xFFFFFFFF, true);
        int minimumXp = loadout.aJ();
        if (minimumXp > 0) {
            graphics.drawString(font, minimumXp + " XP", x, y + 10, 0xFFAAAAAA, true);
        }
    }
}
