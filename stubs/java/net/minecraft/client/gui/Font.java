/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character is 6 pixels wide, every line 9 pixels high. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }
}
