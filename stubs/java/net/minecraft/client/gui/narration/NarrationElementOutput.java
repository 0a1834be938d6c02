/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget puts what the narrator says of it. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
