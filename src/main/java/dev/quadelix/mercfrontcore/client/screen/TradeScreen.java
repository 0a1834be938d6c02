/*
 * Shows a two-column trade window built from the trade state held by AddonClientData: your
 * tradable cosmetics on the left and the other party's on the right, filtered by a Skins or
 * Patterns tab and paged four rows at a time. init reads that state and builds every button, and
 * render reads it again on each frame to draw the panel, names, ready flags and offer counts.
 * Pressing one of your own rows, or the accept or deny button, sends a TradeActionPacket to the
 * server. The screen itself keeps no copy of the trade. When onTradeUpdated is called, a new
 * screen is built from the latest state, keeping the current tab and page numbers.
 */
package dev.quadelix.mercfrontcore.client.screen;

import com.boehmod.blockfront.tQ;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.widget.GunPreviewButtonWidget;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;
import dev.quadelix.mercfrontcore.net.packet.TradeActionPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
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

public final class TradeScreen extends AddonScreen {
    private static final Component TITLE = Component.literal("Trade");
    private static final int PANEL_WIDTH = 520;
    private static final int PANEL_HEIGHT = 258;
    private static final int COLUMN_WIDTH = 224;
    private static final int ROWS_PER_PAGE = 4;
    private static final int FOOTER_Y = 220;
    private static final int TAB_WIDTH = 84;
    private static final int TAB_GAP = 10;

    /**
     * Screen to go back to when no trade state exists. It is also handed on to every rebuilt
     * TradeScreen so that the chain back never grows.
     */
    private final Screen parent;
    private final Tab tab;
    /**
     * Pairs each on-screen row with its entry so that mouseClicked can hit-test rows for
     * inspection. Cleared at the start of each init, so it only holds rows from the current build.
     */
    private final List<TradeButtonEntry> visibleEntries = new ArrayList<>();
    /**
     * Zero-based page indexes for each column. They may arrive out of range and are clamped in
     * init.
     */
    private int selfPage;
    private int otherPage;

    public TradeScreen(Screen parent) {
        this(parent, Tab.SKINS, 0, 0);
    }

    /**
     * Used for tab switches and trade updates to carry the tab and the pages into a fresh screen.
     */
    private TradeScreen(Screen parent, Tab tab, int selfPage, int otherPage) {
        super(TITLE);
        this.parent = parent;
        this.tab = tab;
        this.selfPage = selfPage;
        this.otherPage = otherPage;
    }

    public Screen getParentScreen() {
        return this.parent;
    }

    /**
     * These minimums equal the panel width plus 24 and the panel height plus 40.
     */
    @Override
    protected int minimumGuiWidth() {
        return 544;
    }

    @Override
    protected int minimumGuiHeight() {
        return 298;
    }

    /**
     * Replaces this screen rather than rebuilding in place, so the new init picks up the latest
     * trade state. Tab and page positions carry over and are clamped again there.
     */
    public void onTradeUpdated() {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.setScreen(new TradeScreen(this.parent, this.tab, this.selfPage, this.otherPage));
        }
    }

    @Override
    protected void init() {
        super.init();
        // If no trade is active, init hands control back to the parent and adds no widgets.
        TradeStatePacket.State state = AddonClientData.getInstance().getTradeState();
        if (state == null) {
            Minecraft.getInstance().setScreen(this.parent);
            return;
        }

        // The panel is centred horizontally. The two columns start 18 and 278 pixels into it, and
        // rows begin 96 pixels below its top.
        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = 20;
        int leftX = panelX + 18;
        int rightX = panelX + 278;
        int rowsY = panelY + 96;

        // init runs again through rebuildWidgets on every page change, so stale rows must be
        // dropped first.
        this.visibleEntries.clear();
        int totalTabWidth = TAB_WIDTH * 2 + TAB_GAP;
        int tabsLeft = this.width / 2 - totalTabWidth / 2;
        // Switching tabs resets both pages to 0, because page counts differ between skins and
        // patterns.
        Button skinTabButton = this.addRenderableWidget(Button.builder(Component.literal("Skins"), button -> Minecraft.getInstance().setScreen(new TradeScreen(this.parent, Tab.SKINS, 0, 0)))
            .bounds(tabsLeft, panelY + 28, TAB_WIDTH, 20)
            .build());
        // The tab already shown is disabled, so it reads as the selected one.
        skinTabButton.active = this.tab != Tab.SKINS;
        Button patternTabButton = this.addRenderableWidget(Button.builder(Component.literal("Patterns"), button -> Minecraft.getInstance().setScreen(new TradeScreen(this.parent, Tab.PATTERNS, 0, 0)))
            .bounds(tabsLeft + TAB_WIDTH + TAB_GAP, panelY + 28, TAB_WIDTH, 20)
            .build());
        patternTabButton.active = this.tab != Tab.PATTERNS;

        List<TradeCosmeticEntry> selfOwned = this.filterByTab(state.selfOwned());
        List<TradeCosmeticEntry> otherOwned = this.filterByTab(state.otherOwned());
        List<TradeCosmeticEntry> selfOffer = this.filterByTab(state.selfOffer());
        List<TradeCosmeticEntry> otherOffer = this.filterByTab(state.otherOffer());

        // pageCount never returns less than 1. For example, 9 owned entries give ceil(9/4) = 3
        // pages (0 to 2), and 0 entries give 1 page, so the clamp below keeps the index at 0 or
        // above.
        int selfPageCount = pageCount(selfOwned.size());
        int otherPageCount = pageCount(otherOwned.size());
        this.selfPage = Math.max(0, Math.min(this.selfPage, selfPageCount - 1));
        this.otherPage = Math.max(0, Math.min(this.otherPage, otherPageCount - 1));

        // Offers are matched to owned rows by key, so an owned entry is shown as offered when its
        // key appears here.
        Set<String> selfOffered = selfOffer.stream().map(TradeCosmeticEntry::key).collect(Collectors.toSet());
        Set<String> otherOffered = otherOffer.stream().map(TradeCosmeticEntry::key).collect(Collectors.toSet());

        // The last argument tells the column whether it belongs to you. Only your own rows send a
        // toggle when pressed.
        this.addColumnEntries(state.sessionId(), selfOwned, selfOffered, true, leftX, rowsY, this.selfPage);
        this.addColumnEntries(state.sessionId(), otherOwned, otherOffered, false, rightX, rowsY, this.otherPage);

        // Each pager lambda changes the page field and calls rebuildWidgets, which runs init again
        // with the new page.
        Button selfPrevButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                this.selfPage = Math.max(0, this.selfPage - 1);
                this.rebuildWidgets();
            })
            .bounds(panelX + 12, panelY + FOOTER_Y, 20, 20)
            .build());
        selfPrevButton.active = this.selfPage > 0;
        Button selfNextButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                // selfPageCount is captured from the init that made this button. Because every
                // page change runs init again, the captured count matches the state shown.
                this.selfPage = Math.min(selfPageCount - 1, this.selfPage + 1);
                this.rebuildWidgets();
            })
            .bounds(panelX + 36, panelY + FOOTER_Y, 20, 20)
            .build());
        // With 3 pages, this button is enabled on pages 0 and 1 and disabled on page 2.
        selfNextButton.active = this.selfPage + 1 < selfPageCount;

        Button otherPrevButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                this.otherPage = Math.max(0, this.otherPage - 1);
                this.rebuildWidgets();
            })
            .bounds(panelX + PANEL_WIDTH - 56, panelY + FOOTER_Y, 20, 20)
            .build());
        otherPrevButton.active = this.otherPage > 0;
        Button otherNextButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                this.otherPage = Math.min(otherPageCount - 1, this.otherPage + 1);
                this.rebuildWidgets();
            })
            .bounds(panelX + PANEL_WIDTH - 32, panelY + FOOTER_Y, 20, 20)
            .build());
        otherNextButton.active = this.otherPage + 1 < otherPageCount;

            // Works as a toggle: if you have already accepted, pressing it sends UNACCEPT instead
            // of ACCEPT. The fields after the action carry empty strings, -1.0 and the SKIN kind,
            // since these buttons are not tied to any entry.
            this.addRenderableWidget(Button.builder(Component.literal("V").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), button -> PacketDistributor.sendToServer(
                new TradeActionPacket(state.sessionId(), state.selfAccepted() ? TradeActionPacket.Action.UNACCEPT : TradeActionPacket.Action.ACCEPT, "", "", "", -1.0D, TradeCosmeticEntry.Kind.SKIN)))
                .bounds(panelX + PANEL_WIDTH / 2 - 40, panelY + FOOTER_Y, 34, 20)
                .build());
            // DENY is sent the same way as the accept button. The screen does not close itself and
            // waits for the server-driven state.
            this.addRenderableWidget(Button.builder(Component.literal("X").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), button -> PacketDistributor.sendToServer(
                new TradeActionPacket(state.sessionId(), TradeActionPacket.Action.DENY, "", "", "", -1.0D, TradeCosmeticEntry.Kind.SKIN)))
                .bounds(panelX + PANEL_WIDTH / 2 + 6, panelY + FOOTER_Y, 34, 20)
                .build());
    }

    /**
     * Together with keyPressed, this keeps the trade window open until the trade ends.
     */
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        Minecraft client = Minecraft.getInstance();
        // Key code 256 is consumed here and never reaches the base handler.
        if (keyCode == 256) {
            return true;
        }
        // The inventory key binding is also swallowed, so it cannot open another screen over the
        // trade.
        if (client != null && client.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void addColumnEntries(UUID sessionId, List<TradeCosmeticEntry> entries, Set<String> offered, boolean mine, int x, int y, int page) {
        // Sorting happens before slicing, so offered entries fill the first pages. For example,
        // page 1 covers sorted indexes 4 to 7, and end is cut to the list size on the last page.
        List<TradeCosmeticEntry> orderedEntries = orderEntries(entries, offered);
        int start = page * ROWS_PER_PAGE;
        int end = Math.min(orderedEntries.size(), start + ROWS_PER_PAGE);
        for (int i = start; i < end; i++) {
            TradeCosmeticEntry entry = orderedEntries.get(i);
            Component label = buildEntryLabel(entry, offered.contains(entry.key()));
            // Rows for the other party are still built as buttons, so they render and can be
            // right-clicked for inspection. Pressing them with the main handler does nothing.
            GunPreviewButtonWidget button = new GunPreviewButtonWidget(x, y, COLUMN_WIDTH, 20, label, createPreviewStack(entry), pressed -> {
                if (!mine) {
                    return;
                }
                // The packet carries the entry's own fields, not its key. The server decides
                // whether the entry is added to or removed from your offer.
                PacketDistributor.sendToServer(new TradeActionPacket(sessionId, TradeActionPacket.Action.TOGGLE_ENTRY, entry.gunId(), entry.gunName(), entry.value(), entry.mint(), entry.kind()));
            });
            this.addRenderableWidget(button);
            this.visibleEntries.add(new TradeButtonEntry(entry, button));
            // Rows are 20 pixels tall and spaced 24 apart, so four rows span 92 pixels below
            // rowsY.
            y += 24;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks with button index 1 over a visible row open the inspect screen with this screen
        // as its parent. All other clicks go to the normal widget handling.
        if (button == 1) {
            for (TradeButtonEntry entry : this.visibleEntries) {
                if (entry.button.isMouseOver(mouseX, mouseY)) {
                    Minecraft.getInstance().setScreen(new GunSkinInspectScreen(this, createPreviewStack(entry.entry), buildInspectTitle(entry.entry)));
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.renderBackground(context, mouseX, mouseY, delta);
        // The state is read again on each frame. If the trade has gone, nothing past the
        // background is drawn, and the widgets are skipped too.
        TradeStatePacket.State state = AddonClientData.getInstance().getTradeState();
        if (state == null) {
            return;
        }

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = 20;
        // The fills are drawn before super.render, so buttons appear on top of the panel, its
        // one-pixel edges and the inner row area. The text calls after super.render appear above
        // everything.
        context.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xDD12161E);
        context.fill(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 2, 0xFF657188);
        context.fill(panelX + 1, panelY + PANEL_HEIGHT - 2, panelX + PANEL_WIDTH - 1, panelY + PANEL_HEIGHT - 1, 0xFF0A0D12);
        context.fill(panelX + 1, panelY + 1, panelX + 2, panelY + PANEL_HEIGHT - 1, 0xFF657188);
        context.fill(panelX + PANEL_WIDTH - 2, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + PANEL_HEIGHT - 1, 0xFF0A0D12);
        context.fill(panelX + 12, panelY + 56, panelX + PANEL_WIDTH - 12, panelY + 194, 0x661A2230);
        super.render(context, mouseX, mouseY, delta);

        this.drawText(TITLE, this.width / 2, panelY + 8, true);
        this.drawText(Component.literal(state.selfName()).withStyle(ChatFormatting.GOLD), panelX + 130, panelY + 48, true);
        this.drawText(Component.literal(state.otherName()).withStyle(ChatFormatting.GOLD), panelX + 390, panelY + 48, true);
        this.drawText(Component.literal(state.selfAccepted() ? "Ready" : "Pending").withStyle(state.selfAccepted() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), panelX + 130, panelY + 60, true);
        this.drawText(Component.literal(state.otherAccepted() ? "Ready" : "Pending").withStyle(state.otherAccepted() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), panelX + 390, panelY + 60, true);

    // The offered count comes from the offer list filtered to the current tab, so switching tabs
    // changes the number shown.
    this.drawText(Component.literal(this.tab == Tab.SKINS ? "Your skins (" + filterByTab(state.selfOffer()).size() + " offered)" : "Your patterns (" + filterByTab(state.selfOffer()).size() + " offered)").withStyle(ChatFormatting.AQUA), panelX + 18, panelY + 76, false, false);
    this.drawText(Component.literal(this.tab == Tab.SKINS ? "Their skins (" + filterByTab(state.otherOffer()).size() + " offered)" : "Their patterns (" + filterByTab(state.otherOffer()).size() + " offered)").withStyle(ChatFormatting.AQUA), panelX + 278, panelY + 76, false, false);
        this.drawText(Component.literal("Green V = accept, red X = deny").withStyle(ChatFormatting.GRAY), this.width / 2, panelY + 244, true);

        // An empty column gets a placeholder message in the row area, centred on that column.
        if (filterByTab(state.selfOwned()).isEmpty()) {
            this.drawText(Component.literal(this.tab == Tab.SKINS ? "No tradable skins." : "No tradable patterns.").withStyle(ChatFormatting.GRAY), panelX + 130, panelY + 128, true);
        }
        if (filterByTab(state.otherOwned()).isEmpty()) {
            this.drawText(Component.literal(this.tab == Tab.SKINS ? "No tradable skins." : "No tradable patterns.").withStyle(ChatFormatting.GRAY), panelX + 390, panelY + 128, true);
        }
    }

    /**
     * Builds the item shown in a row's preview and in the inspect screen. An unparsable id, or an
     * item lookup that returns null, gives an empty stack.
     */
    private static ItemStack createPreviewStack(TradeCosmeticEntry entry) {
        ResourceLocation id = ResourceLocation.tryParse(entry.gunId());
        if (id == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        // Pattern entries named "default" (in any case) get a plain item. Other patterns get the
        // pattern name and its size from GunPatternIndex.
        if (entry.kind() == TradeCosmeticEntry.Kind.PATTERN) {
            if ("default".equalsIgnoreCase(entry.value())) {
                return stack;
            }
            stack.set(tQ.Q, true);
            GunPatternIndex.PatternDimensions dimensions = GunPatternIndex.getPatternDimensions(entry.value());
            stack.set(tQ.R, dimensions.width());
            stack.set(tQ.S, dimensions.height());
            stack.set(tQ.T, entry.value());
            // A negative mint value means none is stored on the stack.
            if (entry.mint() >= 0.0D) {
                stack.set(tQ.P, PlayerGunPatternStore.toComponentMint(entry.mint()));
            }
            return stack;
        }

        // Both skin indexes are set up before they are queried. Custom skins take priority over
        // skin ids from GunSkinIndex, and a skin found in neither leaves the stack plain.
        GunSkinIndex.ensureInitialized();
        CustomGunSkinIndex.ensureInitialized();
        if (CustomGunSkinIndex.hasSkin(item, entry.value())) {
            CustomGunSkinIndex.applyCustomSkin(stack, item, entry.value());
        } else {
            GunSkinIndex.getSkinId(item, entry.value()).ifPresent(skinId -> stack.set(tQ.y, skinId));
        }
        return stack;
    }

    /**
     * For example, an offered entry with gun name "Rifle" and value "Gold" reads "> Rifle [Gold]".
     * The value is coloured by the skin or pattern style, and an entry that is not offered has no
     * prefix.
     */
    private static Component buildEntryLabel(TradeCosmeticEntry entry, boolean offered) {
        ResourceLocation id = ResourceLocation.tryParse(entry.gunId());
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        Style style = entry.kind() == TradeCosmeticEntry.Kind.PATTERN
            ? OwnedGunPatternSelectScreen.getPatternStyle(entry.value())
            : OwnedGunSkinSelectScreen.getSkinStyle(item, entry.value());
        Component prefix = Component.literal(offered ? "> " : "").withStyle(offered ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY);
        return Component.empty()
            .append(prefix)
            .append(Component.literal(entry.gunName() + " [").withStyle(ChatFormatting.WHITE))
            .append(Component.literal(entry.value()).setStyle(style))
            .append(Component.literal("]").withStyle(ChatFormatting.WHITE));
    }

    /**
     * Same text as a row label but without the offered marker. The item may be null when the id
     * does not parse, and the style lookup receives it as it is.
     */
    private static Component buildInspectTitle(TradeCosmeticEntry entry) {
        ResourceLocation id = ResourceLocation.tryParse(entry.gunId());
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        Style style = entry.kind() == TradeCosmeticEntry.Kind.PATTERN
            ? OwnedGunPatternSelectScreen.getPatternStyle(entry.value())
            : OwnedGunSkinSelectScreen.getSkinStyle(item, entry.value());
        return Component.empty()
            .append(Component.literal(entry.gunName() + " [").withStyle(ChatFormatting.WHITE))
            .append(Component.literal(entry.value()).setStyle(style))
            .append(Component.literal("]").withStyle(ChatFormatting.WHITE));
    }

    /**
     * Offered entries sort first, then entries are ordered by gun name and then by value, both
     * ignoring case. So an offered "zeta [A]" comes before a non-offered "Alpha [B]".
     */
    private static List<TradeCosmeticEntry> orderEntries(List<TradeCosmeticEntry> entries, Set<String> offered) {
        return entries.stream()
            .sorted(Comparator.<TradeCosmeticEntry>comparingInt(entry -> offered.contains(entry.key()) ? 0 : 1)
                .thenComparing(TradeCosmeticEntry::gunName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(TradeCosmeticEntry::value, String.CASE_INSENSITIVE_ORDER))
            .toList();
    }

    /**
     * Keeps only entries whose kind matches the tab: SKIN for Skins, PATTERN for Patterns.
     */
    private List<TradeCosmeticEntry> filterByTab(List<TradeCosmeticEntry> entries) {
        TradeCosmeticEntry.Kind kind = this.tab == Tab.SKINS ? TradeCosmeticEntry.Kind.SKIN : TradeCosmeticEntry.Kind.PATTERN;
        return entries.stream().filter(entry -> entry.kind() == kind).toList();
    }

    private static int pageCount(int size) {
        return Math.max(1, (int) Math.ceil(size / (double) ROWS_PER_PAGE));
    }

    private enum Tab {
        SKINS,
        PATTERNS
    }

    /**
     * Links a displayed entry to its button so that a right-click can find which entry is under
     * the cursor.
     */
    private record TradeButtonEntry(TradeCosmeticEntry entry, GunPreviewButtonWidget button) {
    }
}
