package dev.quadelix.mercfrontcore.client.widget;

import dev.quadelix.mercfrontcore.util.math.IntBounds;

import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A text field holding a whole number. It takes only an optional leading minus and the digits 0
 * to 9, at most 11 characters, so anything typed is an int or a start of one. The value it gives
 * is bounded by its IntBounds: a number outside them reads as the nearest bound.
 */
public class IntegerFieldWidget extends EditBox {
    private static final Pattern INTEGER_INPUT = Pattern.compile("-?[0-9]*");
    /** "-2147483648" is 11 characters long. */
    private static final int MAX_LENGTH = 11;

    private final IntBounds bounds;

    public IntegerFieldWidget(Font font, int x, int y, int width, int height, Component message, IntBounds bounds) {
        super(font, x, y, width, height, message);
        this.bounds = bounds;
        this.setMaxLength(MAX_LENGTH);
        this.setFilter(text -> INTEGER_INPUT.matcher(text).matches());
    }

    /** Shows the value, moved into the bounds first. */
    public void setInt(int value) {
        this.setValue(Integer.toString(this.bounds.clamp(value)));
    }

    /**
     * The typed number within the bounds, or empty while the field holds no number (nothing, or
     * only a minus).
     */
    public Optional<Integer> getOptionalInt() {
        String text = this.getValue();
        if (text.isEmpty() || text.equals("-")) {
            return Optional.empty();
        }
        // Eleven characters always fit in a long, so a number past the int range is clamped too.
        return Optional.of(this.bounds.clamp(Long.parseLong(text)));
    }
}
