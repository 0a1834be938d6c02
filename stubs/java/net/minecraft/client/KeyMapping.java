/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client;

/** A key binding, bound to its default key (a GLFW key code). */
public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** Whether the pressed key is the bound one. */
    public boolean matches(int keyCode, int scanCode) {
        return keyCode == key;
    }
}
