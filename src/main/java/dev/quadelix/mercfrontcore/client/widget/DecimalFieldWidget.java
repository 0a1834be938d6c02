package dev.quadelix.mercfrontcore.client.widget;

import java.math.BigDecimal;
import java.util.OptionalDouble;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A text field holding a decimal number in plain notation: an optional leading minus, the digits
 * 0 to 9 and at most one point. Anything else typed is refused, so the field always holds a
 * number or a start of one.
 */
public class DecimalFieldWidget extends EditBox {
    private static final Pattern DECIMAL_INPUT = Pattern.compile("-?[0-9]*(\\.[0-9]*)?");

    public DecimalFieldWidget(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        this.setFilter(text -> DECIMAL_INPUT.matcher(text).matches());
    }

    /**
     * Shows the value in its shortest plain form. A float passed in (widened to double) shows as
     * the float it was, so 0.1F reads "0.1" rather than "0.10000000149011612". NaN and the
     * infinities leave the field empty.
     */
    public void setDecimal(double value) {
        if (!Double.isFinite(value)) {
            this.setValue("");
            return;
        }
        String text = value == (float) value ? Float.toString((float) value) : Double.toString(value);
        // Very large and very small numbers come in scientific notation, which the field refuses.
        if (text.indexOf('E') >= 0) {
            text = new BigDecimal(text).toPlainString();
        }
        this.setValue(text);
    }

    /**
     * The typed number, or empty while the field holds none (nothing, a lone minus or point) or
     * one too large for a double.
     */
    public OptionalDouble getOptionalDouble() {
        String text = this.getValue();
        if (text.replace("-", "").replace(".", "").isEmpty()) {
            return OptionalDouble.empty();
        }
        double value = Double.parseDouble(text);
        return Double.isFinite(value) ? OptionalDouble.of(value) : OptionalDouble.empty();
    }
}
