/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui.narration;

/** What a part of a widget's narration tells. */
public enum NarratedElementType {
    TITLE
}
