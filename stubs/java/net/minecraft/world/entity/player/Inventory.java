/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * The player's slots as in the game: 36 main slots (the first 9 are the hotbar), 4 armour slots
 * and the off-hand slot last. The stand-in keeps the first hotbar slot in hand.
 */
public class Inventory {
    private static final int MAIN_SIZE = 36;
    private static final int ARMOR_SIZE = 4;
    private static final int OFFHAND_SLOT = MAIN_SIZE + ARMOR_SIZE;
    private static final int SELECTED_SLOT = 0;

    public final Player player;
    private final ItemStack[] slots = new ItemStack[OFFHAND_SLOT + 1];
    private int changes;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    /** The stack in the slot, or the empty stack for a slot out of range. */
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    public ItemStack getSelected() {
        return slots[SELECTED_SLOT];
    }

    public void setSelected(ItemStack stack) {
        slots[SELECTED_SLOT] = stack;
    }

    public ItemStack getOffhand() {
        return slots[OFFHAND_SLOT];
    }

    public void setOffhand(ItemStack stack) {
        slots[OFFHAND_SLOT] = stack;
    }

    /** Puts the stack into the first empty main slot; false when there is none. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            if (slots[slot].isEmpty()) {
                slots[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public void clearContent() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public void setChanged() {
        changes++;
    }

    public int getTimesChanged() {
        return changes;
    }

    @Override
    public String toString() {
        return "mainhand=" + getSelected() + " offhand=" + getOffhand();
    }
}
