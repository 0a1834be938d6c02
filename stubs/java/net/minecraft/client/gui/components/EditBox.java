/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A one-line text field. While focused it takes typed characters at the end of its value and
 * Backspace (key 259) removes the last one. A value the filter refuses, or one longer than the
 * maximum length, is not taken; every change is told to the responder.
 */
public class EditBox extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/text_field");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/text_field_highlighted");
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int SUGGESTION_COLOR = 0xFF808080;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private String suggestion;
    private Predicate<String> filter = value -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; refused by the filter, the value stays as it was. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            onValueChange();
        }
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Shown in the empty field while it is not focused. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Grey text shown after the value (null for none). */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Control characters and the section sign are not chat characters.
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            String typed = value + codePoint;
            if (typed.length() <= maxLength && filter.test(typed)) {
                value = typed;
                onValueChange();
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            String shortened = value.substring(0, value.length() - 1);
            if (filter.test(shortened)) {
                value = shortened;
                onValueChange();
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), 0.0f, 0.0f, getWidth(), getHeight(), getWidth(), getHeight());
        int textX = getX() + 4;
        int textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, TEXT_COLOR, true);
            return;
        }
        int end = graphics.drawString(font, Component.literal(value), textX, textY, TEXT_COLOR, true);
        if (suggestion != null) {
            graphics.drawString(font, Component.literal(suggestion), end, textY, SUGGESTION_COLOR, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox", getMessage(), value));
    }
}
