package dev.quadelix.mercfrontcore.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A button with a small picture of the gun it stands for: the item at the left edge and the label
 * after it, read from the left rather than centred. An empty (or null) stack leaves the space blank, so the
 * labels of a list still line up.
 */
public class GunPreviewButtonWidget extends Button {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation SPRITE_DISABLED = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
    /** The 16 px item plus a 2 px margin on each side. */
    private static final int ITEM_AREA_WIDTH = 20;

    private final ItemStack preview;

    public GunPreviewButtonWidget(int x, int y, int width, int height, Component message, ItemStack preview, OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.preview = preview;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !this.active ? SPRITE_DISABLED : this.isHovered ? SPRITE_HIGHLIGHTED : SPRITE;
        graphics.blitSprite(sprite, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        if (this.preview != null && !this.preview.isEmpty()) {
            graphics.renderItem(this.preview, this.getX() + 2, this.getY() + (this.getHeight() - 16) / 2);
        }
        graphics.drawString(Minecraft.getInstance().font, this.getMessage(), this.getX() + ITEM_AREA_WIDTH + 2,
                this.getY() + (this.getHeight() - 8) / 2, this.active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
