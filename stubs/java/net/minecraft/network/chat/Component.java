/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The stand-in's language: the vanilla keys the mod uses; any other key shows as itself. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key.equals("gui.back") ? "Back" : key);
    }

    /** The plain text of this component and its siblings, as a player reads it. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }
}
