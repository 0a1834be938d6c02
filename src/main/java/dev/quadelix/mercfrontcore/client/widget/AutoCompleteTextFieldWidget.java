package dev.quadelix.mercfrontcore.client.widget;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A text field that completes a name. While it is focused, the first supplied name that starts
 * with the typed text, ignoring case, is shown in grey after it, and Tab (GLFW key 258) replaces
 * the text with that name. The names are asked for again each time, so players who join or
 * leave are followed.
 */
public class AutoCompleteTextFieldWidget extends EditBox {
    private final Supplier<List<String>> suggestions;

    public AutoCompleteTextFieldWidget(Font font, int x, int y, int width, int height, Supplier<List<String>> suggestions) {
        super(font, x, y, width, height, Component.empty());
        this.suggestions = suggestions;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 258 && this.isFocused()) {
            String completion = this.findCompletion();
            if (completion != null) {
                this.setValue(completion);
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String completion = this.isFocused() ? this.findCompletion() : null;
        // Only the part not typed yet is shown, after the typed text.
        this.setSuggestion(completion == null ? null : completion.substring(this.getValue().length()));
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The first name longer than the typed text that starts with it, or null. Nothing is offered
     * for an empty field.
     */
    private String findCompletion() {
        String typed = this.getValue();
        if (typed.isEmpty()) {
            return null;
        }
        String prefix = typed.toLowerCase(Locale.ROOT);
        for (String name : this.suggestions.get()) {
            if (name.length() > typed.length() && name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                return name;
            }
        }
        return null;
    }
}
