/*
 * Shows the patterns owned for one gun as a paged list of buttons, with "default" always first,
 * next to an item preview of the gun. Each button label combines a selection marker, the pattern
 * name in its style, and a colored condition percentage built by the static helpers. Hovering a
 * button makes render() switch the preview to that pattern. Clicking sends
 * SelectPlayerGunPatternPacket, writes the new state into the AddonClientData cache and reopens
 * the screen on the same page. Page changes rebuild the widgets through init().
 */
package dev.quadelix.mercfrontcore.client.screen;

import com.boehmod.blockfront.tQ;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.widget.ItemPreview;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunPatternPacket;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A paged pattern picker for a specific owned gun.
 */
public final class OwnedGunPatternSelectScreen extends AddonScreen {
    private final Screen parent;
    private final ResourceLocation gunId;
    /**
     * This screen never changes the state it receives; a selection builds a new state and opens a
     * new screen instead.
     */
    private final PlayerGunPatternStatePacket.GunPatternState state;
    /**
     * Refilled on each init(); updatePreview() scans it for the hovered button.
     */
    private final List<PatternEntry> visiblePatternEntries = new ArrayList<>();
    /**
     * Kept across rebuilds and clamped in init() in case the page count shrank.
     */
    private int page = 0;
    private ItemPreview preview;

    public OwnedGunPatternSelectScreen(Screen parent, ResourceLocation gunId,
                                       PlayerGunPatternStatePacket.GunPatternState state) {
        super(Component.literal("Select Gun Pattern"));
        this.parent = parent;
        this.gunId = gunId;
        this.state = state;
    }

    @Override
    protected int minimumGuiWidth() {
        return this.compactLayout() ? 260 : 440;
    }

    @Override
    protected int minimumGuiHeight() {
        return this.compactLayout() ? 300 : 280;
    }

    @Override
    protected void init() {
        super.init();
        // init() runs again on page changes and resizes, so the old entries are dropped before new
        // buttons are added.
        this.visiblePatternEntries.clear();

        List<String> patterns = this.state.ownedPatterns().stream()
                .map(PlayerGunPatternStatePacket.PatternEntry::name)
                .collect(Collectors.toCollection(ArrayList::new));
        if (patterns.stream().noneMatch(pattern -> "default".equalsIgnoreCase(pattern))) {
            patterns.addFirst("default");
        }
        patterns.sort(String.CASE_INSENSITIVE_ORDER);
        // Keep "default" pinned to the top after sorting
        patterns.removeIf(pattern -> "default".equalsIgnoreCase(pattern));
        patterns.addFirst("default");

        this.preview = this.addRenderableOnly(new ItemPreview(this.previewX(), this.previewY(), 96)
                .setItemStack(this.createPreviewStack(this.state.selectedPattern(), this.state.selectedMint())));

        // Each button takes a 24-px row, with 50 px kept for the footer. E.g. height 300 in the
        // wide layout gives (300 - 50 - 50) / 24 = 8 rows, and 17 patterns then make 3 pages, the
        // last holding one. At least one row and one page are used even when there is no room.
        int pageSize = Math.max(1, (this.height - this.listStartY() - 50) / 24);
        int pageCount = Math.max(1, (int) Math.ceil((double) patterns.size() / pageSize));
        // Clamps the remembered page into 0..pageCount - 1; e.g. page 2 becomes 1 after a resize
        // leaves two pages.
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));
        int start = this.page * pageSize;
        int end = Math.min(patterns.size(), start + pageSize);

        int y = this.listStartY();
        for (int i = start; i < end; i++) {
            String pattern = patterns.get(i);
            // The selection is matched ignoring case, so the marker also shows on "default" when
            // the state names it "Default".
            boolean selected = pattern.equalsIgnoreCase(this.state.selectedPattern());
            double mint = this.state.mintFor(pattern);
            Button button = this.addRenderableWidget(Button.builder(Component.empty()
                            .append(Component.literal(selected ? "> " : "").withStyle(ChatFormatting.GOLD))
                            .append(Component.literal(pattern).setStyle(getPatternStyle(pattern)))
                            .append(buildConditionText(pattern, mint)), pressed -> {
                PacketDistributor.sendToServer(new SelectPlayerGunPatternPacket(this.gunId, pattern));
                // Updates the client cache without waiting for the server. The screen is reopened
                // on the same page with the new state so the marker and preview follow the choice.
                PlayerGunPatternStatePacket.GunPatternState updated = new PlayerGunPatternStatePacket.GunPatternState(
                        pattern, this.state.mintFor(pattern), this.state.ownedPatterns());
                // The cache entry is replaced before the new screen opens, so anything reading
                // AddonClientData sees the choice at once.
                AddonClientData.getInstance().getOwnedGunPatterns().put(this.gunId, updated);
                OwnedGunPatternSelectScreen reopened = new OwnedGunPatternSelectScreen(this.parent, this.gunId, updated);
                reopened.page = this.page;
                Minecraft.getInstance().setScreen(reopened);
            }).bounds(this.listX(), y, 180, 20).build());
            this.visiblePatternEntries.add(new PatternEntry(pattern, button));
            y += 24;
        }

        int footerY = this.height - 28;
        int backX = this.width / 2 - 40;
        int leftX = backX - 32;
        int rightX = backX + 92;
        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(leftX, footerY, 20, 20).build()).active = this.page > 0;
        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.page = Math.min(pageCount - 1, this.page + 1);
            this.rebuildWidgets();
        }).bounds(rightX, footerY, 20, 20).build()).active = this.page + 1 < pageCount;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                        button -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(backX, footerY, 80, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // The preview is updated before the widgets render, so this frame already shows the
        // hovered pattern.
        this.updatePreview(mouseX, mouseY);
        super.render(context, mouseX, mouseY, delta);
        Item item = BuiltInRegistries.ITEM.get(this.gunId);
        this.drawText(item == null ? Component.literal(this.gunId.toString()) : item.getDescription(), this.width / 2, 16, true);
        this.drawText(Component.literal(this.gunId.toString()), this.width / 2, 30, true);
        // In the wide layout the label sits over the preview to the right of the list; in the
        // compact layout both are centered.
        int previewLabelX = this.compactLayout() ? this.width / 2 : this.width / 2 + 118;
        this.drawText(Component.literal("Preview"), previewLabelX, 34, true);
        this.drawText(Component.literal("Hover a pattern to preview"), previewLabelX, 152, true);
    }

    private void updatePreview(int mouseX, int mouseY) {
        if (this.preview == null) return;
        String previewPattern = this.state.selectedPattern();
        for (PatternEntry entry : this.visiblePatternEntries) {
            // The first hovered button wins; with nothing hovered, the preview falls back to the
            // selected pattern.
            if (entry.button.isMouseOver(mouseX, mouseY)) {
                previewPattern = entry.pattern;
                break;
            }
        }
        this.preview.setItemStack(this.createPreviewStack(previewPattern, this.state.mintFor(previewPattern)));
    }

    /**
     * A default, null or blank pattern gives the plain gun stack. Any other pattern sets a true
     * flag, the width and height from GunPatternIndex, and the pattern name, plus the converted
     * mint only when mint is not negative. Returns null when the item lookup gives null.
     */
    private ItemStack createPreviewStack(String pattern, double mint) {
        Item item = BuiltInRegistries.ITEM.get(this.gunId);
        if (item == null) return null;
        ItemStack stack = new ItemStack(item);
        if (pattern == null || pattern.isBlank() || "default".equalsIgnoreCase(pattern)) {
            return stack;
        }
        stack.set(tQ.Q, true);
        GunPatternIndex.PatternDimensions dimensions = GunPatternIndex.getPatternDimensions(pattern);
        stack.set(tQ.R, dimensions.width());
        stack.set(tQ.S, dimensions.height());
        stack.set(tQ.T, pattern);
        if (mint >= 0.0) {
            stack.set(tQ.P, PlayerGunPatternStore.toComponentMint(mint));
        }
        return stack;
    }

    static Style getPatternStyle(String pattern) {
        // Non-default names get one fixed color; default, blank and null names share the other.
        if (pattern != null && !pattern.isBlank() && !"default".equalsIgnoreCase(pattern)) {
            return Style.EMPTY.withColor(0xFF7AE8E8);
        }
        return Style.EMPTY.withColor(0xFFFFFFFF);
    }

    static String formatConditionSuffix(String pattern, double mint) {
        if (pattern == null || pattern.isBlank() || "default".equalsIgnoreCase(pattern)) {
            return "";
        }
        // A negative mint is shown as 100%, and other values are rounded; e.g. 87.6 gives " (88%)"
        // and -1 gives " (100%)".
        double displayMint = mint < 0.0 ? 100.0 : mint;
        return " (" + (int) Math.round(displayMint) + "%)";
    }

    static Component buildConditionText(String pattern, double mint) {
        String suffix = formatConditionSuffix(pattern, mint);
        if (suffix.isEmpty()) {
            return Component.empty();
        }
        // The same negative-to-100 rule is applied to the color, so the text and its color agree.
        return Component.literal(suffix).setStyle(Style.EMPTY.withColor(getConditionColor(mint < 0.0 ? 100.0 : mint)));
    }

    static int getConditionColor(double mint) {
        // Two-stop gradient: 1..50 runs from dark red to yellow, and 50..100 from yellow to dark
        // green, with values outside 1..100 clamped. E.g. 75 gives t = 25 / 50 = 0.5, halfway from
        // yellow to dark green, so the red byte is 224 + (46 - 224) * 0.5 = 135.
        double clamped = Math.max(1.0D, Math.min(100.0D, mint));
        int darkRed = 0xFF7A1F1F;
        int yellow = 0xFFE0C84F;
        int darkGreen = 0xFF2E8B57;
        if (clamped <= 50.0D) {
            double t = (clamped - 1.0D) / 49.0D;
            return lerpColor(darkRed, yellow, t);
        }
        double t = (clamped - 50.0D) / 50.0D;
        return lerpColor(yellow, darkGreen, t);
    }

    private static int lerpColor(int from, int to, double t) {
        // Each of the red, green and blue bytes is interpolated separately and rounded; t is
        // clamped to 0..1 first.
        t = Math.max(0.0D, Math.min(1.0D, t));
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
        int r = (int) Math.round(fr + (tr - fr) * t);
        int g = (int) Math.round(fg + (tg - fg) * t);
        int b = (int) Math.round(fb + (tb - fb) * t);
        return (r << 16) | (g << 8) | b;
    }

    private record PatternEntry(String pattern, Button button) {
    }

    private boolean compactLayout() {
        // Below 420 px wide, the preview moves above the list instead of beside it.
        return this.width < 420;
    }

    private int listX() {
        return this.compactLayout() ? this.width / 2 - 90 : this.width / 2 - 150;
    }

    private int listStartY() {
        // In the compact layout the list starts at 178, below the preview at y 52 and the hover
        // hint at y 152.
        return this.compactLayout() ? 178 : 50;
    }

    private int previewX() {
        return this.compactLayout() ? this.width / 2 - 48 : this.width / 2 + 70;
    }

    private int previewY() {
        return 52;
    }
}
