/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client;

/** The client's options, with their default key bindings. */
public class Options {
    /** E (GLFW key 69). */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
}
