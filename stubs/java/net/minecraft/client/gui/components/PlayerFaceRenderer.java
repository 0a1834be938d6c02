/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    /** The face (the 8x8 part at 8, 8 of the 64x64 skin) drawn size x size. */
    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {
        graphics.blit(skin, x, y, 8.0f, 8.0f, size, size, 64, 64);
    }
}
