/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** The hotbar slot in hand and the off-hand slot, which is what the mod's code touches. */
public class Inventory {
    public final Player player;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private int changes;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return mainHand;
    }

    public void setSelected(ItemStack stack) {
        mainHand = stack;
    }

    public ItemStack getOffhand() {
        return offHand;
    }

    public void setOffhand(ItemStack stack) {
        offHand = stack;
    }

    public void clearContent() {
        mainHand = ItemStack.EMPTY;
        offHand = ItemStack.EMPTY;
    }

    public void setChanged() {
        changes++;
    }

    public int getTimesChanged() {
        return changes;
    }

    @Override
    public String toString() {
        return "mainhand=" + mainHand + " offhand=" + offHand;
    }
}
