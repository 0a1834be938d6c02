package dev.quadelix.mercfrontcore.client.screen;

import dev.quadelix.mercfrontcore.client.widget.ItemPreview;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A large view of one gun as it looks with a skin or pattern, under its title. Back and Escape
 * both return to the screen it was opened from.
 */
public final class GunSkinInspectScreen extends AddonScreen {
    private static final int PREVIEW_SIZE = 128;
    private static final int PREVIEW_Y = 40;

    private final Screen parent;
    private final ItemStack stack;

    public GunSkinInspectScreen(Screen parent, ItemStack stack, Component title) {
        super(title);
        this.parent = parent;
        this.stack = stack;
    }

    @Override
    protected int minimumGuiWidth() {
        return 220;
    }

    @Override
    protected int minimumGuiHeight() {
        // The preview from y 40 to 168, a gap, then the 20-high back button 28 above the bottom.
        return 210;
    }

    @Override
    protected void init() {
        super.init();
        this.addRenderableOnly(new ItemPreview(this.width / 2 - PREVIEW_SIZE / 2, PREVIEW_Y, PREVIEW_SIZE).setItemStack(this.stack));
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> this.onClose())
                .bounds(this.width / 2 - 40, this.height - 28, 80, 20)
                .build());
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        this.drawText(this.title, this.width / 2, 16, true);
    }
}
