package dev.quadelix.mercfrontcore.client.screen;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the mod's screens. Each screen names the smallest GUI it is laid out for, in scaled
 * pixels: while it is open, init lowers the window's GUI scale to the largest at which the GUI is at
 * least that large (or to 1), and the player's own scale comes back when it is removed. A screen
 * that draws a panel calls renderBackground itself, draws the panel and then calls super.render, so
 * render draws the widgets on top of the panel without drawing the background over it again. A
 * screen that draws no background of its own gets it from render.
 */
public abstract class AddonScreen extends Screen {
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private GuiGraphics graphics;
    private boolean backgroundRendered;
    /** The player's GUI scale while this screen has lowered it, else 0. */
    private double playerGuiScale;

    protected AddonScreen(Component title) {
        super(title);
    }

    protected abstract int minimumGuiWidth();

    protected abstract int minimumGuiHeight();

    @Override
    protected void init() {
        Window window = this.minecraft.getWindow();
        int scale = (int) window.getGuiScale();
        while (scale > 1 && (window.getWidth() / scale < this.minimumGuiWidth() || window.getHeight() / scale < this.minimumGuiHeight())) {
            scale--;
        }
        if (scale < window.getGuiScale()) {
            if (this.playerGuiScale == 0) {
                this.playerGuiScale = window.getGuiScale();
            }
            window.setGuiScale(scale);
        }
        this.width = window.getGuiScaledWidth();
        this.height = window.getGuiScaledHeight();
    }

    @Override
    public void removed() {
        if (this.playerGuiScale != 0) {
            this.minecraft.getWindow().setGuiScale(this.playerGuiScale);
            this.playerGuiScale = 0;
        }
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
