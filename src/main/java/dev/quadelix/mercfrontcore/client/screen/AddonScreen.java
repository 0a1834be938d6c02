package dev.quadelix.mercfrontcore.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's screens. Each screen names the smallest GUI it is laid out for, and init keeps
 * the screen at least that large. A screen that draws a panel calls renderBackground itself, draws
 * the panel and then calls super.render, so render draws the widgets on top of the panel without
 * drawing the background over it again. A screen that draws no background of its own gets it from
 * render.
 */
public abstract class AddonScreen extends Screen {
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private GuiGraphics graphics;
    private boolean backgroundRendered;

    protected AddonScreen(Component title) {
        super(title);
    }

    protected abstract int minimumGuiWidth();

    protected abstract int minimumGuiHeight();

    @Override
    protected void init() {
        this.width = Math.max(this.width, this.minimumGuiWidth());
        this.height = Math.max(this.height, this.minimumGuiHeight());
    }

    @Override
    public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.graphics = context;
        this.backgroundRendered = true;
        super.renderBackground(context, mouseX, mouseY, delta);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.graphics = context;
        if (!this.backgroundRendered) {
            super.renderBackground(context, mouseX, mouseY, delta);
        }
        // Cleared for the next frame, in which the screen draws its background again.
        this.backgroundRendered = false;
        for (Renderable renderable : this.renderables) {
            renderable.render(context, mouseX, mouseY, delta);
        }
    }

    /** White text with a shadow, centred on x or starting at x. */
    protected void drawText(Component text, int x, int y, boolean centered) {
        this.drawText(text, x, y, centered, true);
    }

    /** Draws with the graphics of the frame being rendered. */
    protected void drawText(Component text, int x, int y, boolean centered, boolean shadow) {
        if (this.graphics == null) {
            return;
        }
        int left = centered ? x - this.font.width(text) / 2 : x;
        this.graphics.drawString(this.font, text, left, y, TEXT_COLOR, shadow);
    }
}
