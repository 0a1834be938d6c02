/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    public Component getDescription() {
        return Component.literal(BuiltInRegistries.ITEM.getKey(this).getPath());
    }
}
