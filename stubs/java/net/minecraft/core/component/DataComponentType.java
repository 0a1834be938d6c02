/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.core.component;

/** The type of one piece of data an item stack can carry; used as the key of ItemStack.get/set/remove. */
public final class DataComponentType<T> {
    private final String name;

    /** Stand-in construction: the name is only shown by toString. */
    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
