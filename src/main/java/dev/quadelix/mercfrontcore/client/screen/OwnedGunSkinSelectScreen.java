package dev.quadelix.mercfrontcore.client.screen;

import dev.quadelix.mercfrontcore.client.api.FrontCoreGunNameTagsClientApi;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunSkinPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A paged skin picker for one owned gun, the skin twin of OwnedGunPatternSelectScreen. A pick is
 * sent to the server, cached on the client and shown by reopening the picker on the same page, so
 * the marker follows the choice and the gun list shows it on return.
 */
public final class OwnedGunSkinSelectScreen extends AddonScreen {
    private static final int LIST_WIDTH = 180;
    private static final int LIST_START_Y = 50;

    private final Screen parent;
    private final ResourceLocation gunId;
    private final PlayerGunSkinStatePacket.GunSkinState state;
    private int page;

    public OwnedGunSkinSelectScreen(Screen parent, ResourceLocation gunId, PlayerGunSkinStatePacket.GunSkinState state) {
        this(parent, gunId, state, 0);
    }

    private OwnedGunSkinSelectScreen(Screen parent, ResourceLocation gunId, PlayerGunSkinStatePacket.GunSkinState state, int page) {
        super(Component.literal("Select Gun Skin"));
        this.parent = parent;
        this.gunId = gunId;
        this.state = state;
        this.page = page;
    }

    @Override
    protected int minimumGuiWidth() {
        return 260;
    }

    @Override
    protected int minimumGuiHeight() {
        // The header, then at least five rows: (250 - 50 - 50) / 24 = 6.
        return 250;
    }

    @Override
    protected void init() {
        super.init();
        Item item = BuiltInRegistries.ITEM.get(this.gunId);

        // "default" is always offered and pinned first; the owned skins follow in the order sent.
        List<String> skins = new ArrayList<>();
        skins.add("default");
        for (String skin : this.state.ownedSkins()) {
            if (skin != null && !skin.isBlank() && skins.stream().noneMatch(skin::equalsIgnoreCase)) {
                skins.add(skin);
            }
        }

        int pageSize = Math.max(1, (this.height - LIST_START_Y - 50) / 24);
        int pageCount = Math.max(1, (int) Math.ceil((double) skins.size() / pageSize));
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));
        int start = this.page * pageSize;
        int end = Math.min(skins.size(), start + pageSize);

        String selectedSkin = this.state.selectedSkin().isBlank() ? "default" : this.state.selectedSkin();
        int y = LIST_START_Y;
        for (int i = start; i < end; i++) {
            String skin = skins.get(i);
            boolean selected = skin.equalsIgnoreCase(selectedSkin);
            this.addRenderableWidget(Button.builder(Component.empty()
                    .append(Component.literal(selected ? "> " : "").withStyle(ChatFormatting.GOLD))
                    .append(Component.literal(skin).setStyle(getSkinStyle(item, skin))), pressed -> {
                PacketDistributor.sendToServer(new SelectPlayerGunSkinPacket(this.gunId, skin));
                // The server's state replaces this cached one when it answers.
                PlayerGunSkinStatePacket.GunSkinState updated = new PlayerGunSkinStatePacket.GunSkinState(
                        skin, this.state.ownedSkins(), this.state.customName());
                AddonClientData.getInstance().getOwnedGunSkins().put(this.gunId, updated);
                Minecraft.getInstance().setScreen(new OwnedGunSkinSelectScreen(this.parent, this.gunId, updated, this.page));
            }).bounds(this.width / 2 - LIST_WIDTH / 2, y, LIST_WIDTH, 20).build());
            y += 24;
        }

        int footerY = this.height - 28;
        int backX = this.width / 2 - 40;
        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(backX - 32, footerY, 20, 20).build()).active = this.page > 0;
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.page = Math.min(pageCount - 1, this.page + 1);
            this.rebuildWidgets();
        }).bounds(backX + 92, footerY, 20, 20).build()).active = this.page + 1 < pageCount;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                        button -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(backX, footerY, 80, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        Item item = BuiltInRegistries.ITEM.get(this.gunId);
        this.drawText(item == null ? Component.literal(this.gunId.toString()) : item.getDescription(), this.width / 2, 16, true);
        this.drawText(Component.literal(this.gunId.toString()), this.width / 2, 30, true);
    }

    /**
     * A skin's name is coloured by its rarity, as in the gun's own name. No gun, a blank or
     * "default" skin, and a skin the gun does not list are white.
     */
    static Style getSkinStyle(Item item, String skin) {
        // The same colours as the name-tag preview, which answers white for the same cases.
        return Style.EMPTY.withColor(item == null ? 0xFFFFFFFF
                : FrontCoreGunNameTagsClientApi.getPreviewColor(BuiltInRegistries.ITEM.getKey(item).toString(), skin));
    }
}
