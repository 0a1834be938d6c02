/*
 * Checks that the integer and decimal fields filter typed text one keypress at a time and read it
 * back as a number. charTyped goes through the filter, while setValue does not, so the getters are
 * also tested on text the filter would refuse.
 */
package dev.quadelix.mercfrontcore.client.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadelix.mercfrontcore.util.math.IntBounds;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class NumberFieldWidgetTest {
    /**
     * Each character is sent as its own keypress with no modifiers, so each one meets the field's
     * filter separately.
     */
    private static void type(EditBox field, String text) {
        for (char c : text.toCharArray()) {
            field.charTyped(c, 0);
        }
    }

    @Test
    void anIntegerFieldTakesOnlyANumberAndReadsItWithinItsBounds() {
        IntegerFieldWidget field = new IntegerFieldWidget(new Font(), 0, 0, 100, 18, Component.empty(), IntBounds.of(2, 32));
        field.setFocused(true);

        // Only the digits of "4x-0." survive: the letter, the minus after a digit and the point
        // are refused. The remaining "40" reads as 32, the upper bound.
        type(field, "4x-0.");
        assertEquals("40", field.getValue());
        assertEquals(Optional.of(32), field.getOptionalInt());

        field.setValue("");
        assertEquals(Optional.empty(), field.getOptionalInt());
        type(field, "-");
        assertEquals(Optional.empty(), field.getOptionalInt());
        // Eleven nines follow the minus, but only ten are stored, so the field holds at most 11
        // characters. -9999999999 is below the int range, yet it reads as the lower bound 2
        // instead of overflowing.
        type(field, "99999999999");
        assertEquals("-9999999999", field.getValue());
        assertEquals(Optional.of(2), field.getOptionalInt());

        // setInt clamps before writing, so 50 is shown as "32".
        field.setInt(50);
        assertEquals("32", field.getValue());

        IntegerFieldWidget xp = new IntegerFieldWidget(new Font(), 0, 0, 48, 18, Component.empty(), IntBounds.ofMin(0));
        xp.setValue("-5");
        assertEquals(Optional.of(0), xp.getOptionalInt());
        // 2147483648 is one past Integer.MAX_VALUE. With no upper bound, it saturates to MAX_VALUE
        // instead of failing.
        xp.setValue("2147483648");
        assertEquals(Optional.of(Integer.MAX_VALUE), xp.getOptionalInt());
    }

    @Test
    void aDecimalFieldTakesOnlyAPlainDecimal() {
        DecimalFieldWidget field = new DecimalFieldWidget(new Font(), 0, 0, 100, 18, Component.empty());
        field.setFocused(true);

        // The second point and the exponent letter are refused, which leaves one plain decimal.
        type(field, "-1.2.5e3");
        assertEquals("-1.253", field.getValue());
        assertEquals(OptionalDouble.of(-1.253), field.getOptionalDouble());

        field.setValue("-.");
        assertTrue(field.getOptionalDouble().isEmpty());
        field.setValue(".5");
        assertEquals(OptionalDouble.of(0.5), field.getOptionalDouble());

        // 0.1F prints as "0.1", not the longer text of its widened double. Later, 1.0E10 prints
        // without an exponent, and NaN leaves nothing readable.
        field.setDecimal(0.1F);
        assertEquals("0.1", field.getValue());
        field.setDecimal(0.1D);
        assertEquals("0.1", field.getValue());
        field.setDecimal(-90.0F);
        assertEquals("-90.0", field.getValue());
        field.setDecimal(1.0E10);
        assertEquals("10000000000", field.getValue());
        field.setDecimal(Double.NaN);
        assertTrue(field.getOptionalDouble().isEmpty());
    }
}
