package dev.quadelix.mercfrontcore.client.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.world.item.ItemStack;

/**
 * Draws one item enlarged to a size x size square at x, y. The item can be swapped each frame,
 * and a null or empty stack draws nothing.
 */
public class ItemPreview implements Renderable {
    /** Items are modelled for a 16 px slot. */
    private static final float ITEM_SIZE = 16.0F;

    private final int x;
    private final int y;
    private final int size;
    private ItemStack stack;

    public ItemPreview(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    /** Returns this, so the preview can be built and filled in one expression. */
    public ItemPreview setItemStack(ItemStack stack) {
        this.stack = stack;
        return this;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.stack == null || this.stack.isEmpty()) {
            return;
        }
        float scale = this.size / ITEM_SIZE;
        graphics.pose().pushPose();
        graphics.pose().translate(this.x, this.y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(this.stack, 0, 0);
        graphics.pose().popPose();
    }
}
