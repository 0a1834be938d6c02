/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));
    public static final Item PLAYER_HEAD = BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("player_head"), new Item());

    private Items() {
    }
}
