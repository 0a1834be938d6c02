/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.blaze3d.platform;

/** The game window: its size in pixels and the GUI scale, which gives the GUI's size in scaled pixels. */
public class Window {
    private final int width;
    private final int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    /** The width over the scale, a part of a pixel counting as a whole one. */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
