/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor()) : null;
    }

    /**
     * Hex above 0xFFFFFF is masked, where the game rejects it; color names here also ignore case.
     */
    public static DataResult<TextColor> parseColor(String text) {
        if (text != null && text.startsWith("#")) {
            try {
                return DataResult.success(new TextColor(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error("Invalid color value: " + text);
            }
        }
        for (ChatFormatting formatting : ChatFormatting.values()) {
            if (formatting.isColor() && formatting.name().equalsIgnoreCase(text)) {
                return DataResult.success(fromLegacyFormat(formatting));
            }
        }
        return DataResult.error("Invalid color name: " + text);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && color.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /**
     * Always hex, unlike the game for named colors.
     */
    @Override
    public String toString() {
        return String.format("#%06X", value);
    }
}
