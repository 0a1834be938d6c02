/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The game-mode mod's gun item. */
public class re extends Item {
    /** The name the gun stack shows. */
    public Component getName(ItemStack stack) {
        return getDescription();
    }

    /** The mint of the pattern the gun shows (tQ.P), 0 when it shows none. */
    public static float b(ItemStack stack) {
        Double mint = stack.get(tQ.P);
        return Boolean.TRUE.equals(stack.get(tQ.Q)) && mint != null ? mint.floatValue() : 0.0F;
    }
}
