/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A class's loadout (readable name Loadout): the items it gives and the XP it needs. */
public class np {
    private final int minimumXp;
    private final List<ItemStack> items;

    public np(int minimumXp, ItemStack... items) {
        this.minimumXp = minimumXp;
        this.items = List.of(items);
    }

    /** The XP a player needs for this loadout; 0 or less for none. */
    public int aJ() {
        return minimumXp;
    }

    /** Stand-in: the items the loadout gives (copies are given). */
    public List<ItemStack> items() {
        return items;
    }
}
