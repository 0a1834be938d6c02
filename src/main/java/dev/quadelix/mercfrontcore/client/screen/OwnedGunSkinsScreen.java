/*
 * Lists the client player's owned gun skins or gun patterns as a paged column of preview buttons,
 * beside a small panel that sends a trade command for a typed player name. init lays out the tab
 * row (Skins, Patterns and any registered extra tabs), the trade controls, one page of entries
 * read from AddonClientData, and the paging footer. render then adds the title, the trade labels
 * and an empty-state message. Switching tabs builds a new screen, while paging changes the page
 * field and rebuilds this one. Narrow windows stack the trade panel above a centred list instead
 * of placing it to the left.
 */
package dev.quadelix.mercfrontcore.client.screen;

import com.boehmod.blockfront.tQ;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.widget.AutoCompleteTextFieldWidget;
import dev.quadelix.mercfrontcore.client.widget.GunPreviewButtonWidget;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;

public final class OwnedGunSkinsScreen extends AddonScreen {
    /**
     * Fixed for each instance; the tab buttons switch tabs by opening a new screen with the other
     * value, which also starts back at page 0.
     */
    public enum Tab {
        SKINS,
        PATTERNS
    }

    private static final Component TITLE = Component.literal("Gun Cosmetics");

    private static final int TAB_GAP = 10;
    private static final int SKINS_TAB_WIDTH = 84;
    private static final int PATTERNS_TAB_WIDTH = 96;
    private static final int TAB_HEIGHT = 20;
    private static final int HEADER_TITLE_Y = 12;
    private static final int TAB_Y = 30;
    private static final int LIST_START_Y = 58;
    private static final int TRADE_PANEL_GAP = 20;
    private static final int TRADE_PANEL_WIDTH = 136;
    /**
     * In the wide layout this is the trade title's y; in the compact layout it is only the base
     * for the list start (66 + 54 = 120).
     */
    private static final int TRADE_PANEL_TITLE_Y = 66;
    private static final int TRADE_BUTTON_WIDTH = 136;
    private static final int TRADE_FIELD_WIDTH = 136;
    private static final int TRADE_CONTROL_HEIGHT = 20;

    private final Screen parent;
    private final Tab tab;
    /**
     * Zero-based, and it survives rebuildWidgets; init clamps it into the valid range each time it
     * runs.
     */
    private int page;
    /**
     * Stays null until the first init, which is why keyPressed and submitTrade check it.
     */
    private AutoCompleteTextFieldWidget tradeTargetField;

    public OwnedGunSkinsScreen(Screen parent) {
        this(parent, Tab.SKINS);
    }

    public OwnedGunSkinsScreen(Screen parent, Tab tab) {
        super(TITLE);
        this.parent = parent;
        this.tab = tab;
    }

    @Override
    protected int minimumGuiWidth() {
        // The compact layout needs less width but more height, because the trade panel sits above
        // the list rather than beside it.
        return compactTradeLayout() ? 300 : 436;
    }

    @Override
    protected int minimumGuiHeight() {
        return compactTradeLayout() ? 320 : 260;
    }

    @Override
    protected void init() {
        super.init();

        List<FrontCoreCosmeticsTabRegistry.CosmeticsTab> extraTabs = FrontCoreCosmeticsTabRegistry.all();
        // With no extra tabs this is 84 + 10 + 96 = 190, so on a 400-wide screen tabsLeft = 200 -
        // 95 = 105.
        int totalTabWidth = SKINS_TAB_WIDTH + TAB_GAP + PATTERNS_TAB_WIDTH;
        for (FrontCoreCosmeticsTabRegistry.CosmeticsTab extraTab : extraTabs) {
            totalTabWidth += TAB_GAP + tabWidth(extraTab.title());
        }

        int tabsLeft = this.width / 2 - (totalTabWidth / 2);
        int listWidth = this.listWidth();
        int listLeft = this.listLeft();
        boolean compact = this.compactTradeLayout();
        int tradeControlsX = this.tradePanelLeft();
        // Compact controls start at y 58, under the title that render draws at 48; wide controls
        // start at 66 + 24 = 90, below the title at 66 and the subtitle at 78.
        int tradeControlsY = compact ? 58 : TRADE_PANEL_TITLE_Y + 24;
        // In the compact layout the list begins at 120, below the name field, which spans 88 to
        // 108.
        int actualListStartY = compact ? TRADE_PANEL_TITLE_Y + 54 : LIST_START_Y;

        Button skinsButton = this.addRenderableWidget(Button.builder(Component.literal("Skins"), button ->
                Minecraft.getInstance().setScreen(new OwnedGunSkinsScreen(this.parent, Tab.SKINS)))
            .bounds(tabsLeft, TAB_Y, SKINS_TAB_WIDTH, TAB_HEIGHT)
            .build());
        // The button for the current tab is disabled, so it marks the active tab.
        skinsButton.active = this.tab != Tab.SKINS;

        Button patternsButton = this.addRenderableWidget(Button.builder(Component.literal("Patterns"), button ->
                Minecraft.getInstance().setScreen(new OwnedGunSkinsScreen(this.parent, Tab.PATTERNS)))
            .bounds(tabsLeft + SKINS_TAB_WIDTH + TAB_GAP, TAB_Y, PATTERNS_TAB_WIDTH, TAB_HEIGHT)
            .build());
        patternsButton.active = this.tab != Tab.PATTERNS;

        int nextTabX = tabsLeft + SKINS_TAB_WIDTH + TAB_GAP + PATTERNS_TAB_WIDTH + TAB_GAP;
        for (FrontCoreCosmeticsTabRegistry.CosmeticsTab extraTab : extraTabs) {
            int width = tabWidth(extraTab.title());
            this.addRenderableWidget(Button.builder(Component.literal(extraTab.title()), button -> {
                // The factory receives this screen, and its result is opened only if it is a
                // Screen.
                Object screen = extraTab.screenFactory().apply(this);
                if (screen instanceof Screen actualScreen) {
                    Minecraft.getInstance().setScreen(actualScreen);
                }
            }).bounds(nextTabX, TAB_Y, width, TAB_HEIGHT).build());
            nextTabX += width + TAB_GAP;
        }

        this.addRenderableWidget(Button.builder(Component.literal("Trade"), button -> submitTrade())
            .bounds(tradeControlsX, tradeControlsY, TRADE_BUTTON_WIDTH, TRADE_CONTROL_HEIGHT)
            .build());

        this.tradeTargetField = this.addRenderableWidget(new AutoCompleteTextFieldWidget(this.font, tradeControlsX, tradeControlsY + 30, TRADE_FIELD_WIDTH, TRADE_CONTROL_HEIGHT, OwnedGunSkinsScreen::getOnlinePlayerNameSuggestions));
        this.tradeTargetField.setMaxLength(16);
        this.tradeTargetField.setHint(Component.literal("player name").withStyle(ChatFormatting.DARK_GRAY));

        // Rows are 24 px apart and 50 px are kept for the footer. For example, height 300 in the
        // wide layout gives (300 - 58 - 50) / 24 = 8 rows; the floor of 1 keeps the page division
        // safe on tiny windows.
        int pageSize = Math.max(1, (this.height - actualListStartY - 50) / 24);
        int y = actualListStartY;

        if (this.tab == Tab.SKINS) {
            List<Map.Entry<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState>> entries = new ArrayList<>(AddonClientData.getInstance().getOwnedGunSkins().entrySet());
            // Sorting by the id text, ignoring case, keeps page contents the same across rebuilds
            // whatever order the map iterates in.
            entries.sort(Comparator.comparing(mapEntry -> mapEntry.getKey().toString(), String.CASE_INSENSITIVE_ORDER));

            // For example, 17 entries at 8 per page gives ceil(2.125) = 3 pages; no entries still
            // gives 1 page, so the clamp below lands on page 0.
            int pageCount = Math.max(1, (int) Math.ceil((double) entries.size() / pageSize));
            // Pulls page back when owned entries were removed or the window shrank, leaving fewer
            // pages than before.
            this.page = Math.max(0, Math.min(this.page, pageCount - 1));

            int start = this.page * pageSize;
            int end = Math.min(entries.size(), start + pageSize);
            for (int i = start; i < end; i++) {
                Map.Entry<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> entry = entries.get(i);
                ResourceLocation id = entry.getKey();
                PlayerGunSkinStatePacket.GunSkinState state = entry.getValue();
                Item item = BuiltInRegistries.ITEM.get(id);
                // Uses the raw id as the label when the registry gives null or its default, air.
                String itemName = item == null || item == Items.AIR ? id.toString() : item.getDescription().getString();
                // A blank selection is shown as "default", which the preview builders treat as no
                // skin.
                String selected = state.selectedSkin().isBlank() ? "default" : state.selectedSkin();
                Component buttonText = Component.empty()
                    .append(Component.literal(itemName + " [").withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(selected).setStyle(OwnedGunSkinSelectScreen.getSkinStyle(item, selected)))
                    .append(Component.literal("]").withStyle(ChatFormatting.WHITE));

                this.addRenderableWidget(new GunPreviewButtonWidget(listLeft, y, listWidth, 20, buttonText,
                    createSkinPreviewStack(item, selected),
                    button -> Minecraft.getInstance().setScreen(new OwnedGunSkinSelectScreen(this, id, state))));
                y += 24;
            }

            // The return keeps the pattern branch below from also adding rows.
            this.addPaging(pageCount);
            return;
        }

        List<Map.Entry<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState>> entries = new ArrayList<>(AddonClientData.getInstance().getOwnedGunPatterns().entrySet());
        entries.sort(Comparator.comparing(mapEntry -> mapEntry.getKey().toString(), String.CASE_INSENSITIVE_ORDER));

        int pageCount = Math.max(1, (int) Math.ceil((double) entries.size() / pageSize));
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));

        int start = this.page * pageSize;
        int end = Math.min(entries.size(), start + pageSize);
        for (int i = start; i < end; i++) {
            Map.Entry<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState> entry = entries.get(i);
            ResourceLocation id = entry.getKey();
            PlayerGunPatternStatePacket.GunPatternState state = entry.getValue();
            Item item = BuiltInRegistries.ITEM.get(id);
            String itemName = item == null || item == Items.AIR ? id.toString() : item.getDescription().getString();
            String selected = state.selectedPattern().isBlank() ? "default" : state.selectedPattern();
            // Passed to both the condition text and the preview; a negative value leaves the
            // preview without a mint component.
            double mint = state.selectedMint();
            Component buttonText = Component.empty()
                .append(Component.literal(itemName + " [").withStyle(ChatFormatting.WHITE))
                .append(Component.literal(selected).setStyle(OwnedGunPatternSelectScreen.getPatternStyle(selected)))
                .append(OwnedGunPatternSelectScreen.buildConditionText(selected, mint))
                .append(Component.literal("]").withStyle(ChatFormatting.WHITE));

            this.addRenderableWidget(new GunPreviewButtonWidget(listLeft, y, listWidth, 20, buttonText,
                createPatternPreviewStack(item, selected, mint),
                button -> Minecraft.getInstance().setScreen(new OwnedGunPatternSelectScreen(this, id, state))));
            y += 24;
        }

        this.addPaging(pageCount);
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        this.drawText(TITLE, this.width / 2, HEADER_TITLE_Y, true);

        int tradePanelCenterX = this.tradePanelLeft() + TRADE_PANEL_WIDTH / 2;
        int tradeTitleY = this.compactTradeLayout() ? 48 : TRADE_PANEL_TITLE_Y;
        this.drawText(Component.literal("Start Trade").withStyle(ChatFormatting.GOLD), tradePanelCenterX, tradeTitleY, true);
        this.drawText(Component.literal("Enter player name").withStyle(ChatFormatting.GRAY), tradePanelCenterX, tradeTitleY + 12, true);

        // The empty-state message is drawn at the screen centre, where the first rows would
        // otherwise be.
        if (this.tab == Tab.SKINS && AddonClientData.getInstance().getOwnedGunSkins().isEmpty()) {
            this.drawText(Component.literal("You do not own any granted gun skins yet."), this.width / 2, this.height / 2, true);
        } else if (this.tab == Tab.PATTERNS && AddonClientData.getInstance().getOwnedGunPatterns().isEmpty()) {
            this.drawText(Component.literal("You do not own any granted gun patterns yet."), this.width / 2, this.height / 2, true);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter submits the trade while the name field is focused
        if (this.tradeTargetField != null && this.tradeTargetField.isFocused() && (keyCode == 257 || keyCode == 335)) {
            submitTrade();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void addPaging(int pageCount) {
        // The Back button is 80 px wide and centred on width / 2. "<" ends 12 px to its left
        // (backX - 32 + 20), and ">" starts 12 px to its right (backX + 80 + 12).
        int footerY = this.height - 28;
        int backX = this.width / 2 - 40;
        int leftX = backX - 32;
        int rightX = backX + 92;

        Button left = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            // rebuildWidgets re-runs init, which reads the new page and clamps it again.
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(leftX, footerY, 20, 20).build());
        left.active = this.page > 0;

        Button right = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            this.page = Math.min(pageCount - 1, this.page + 1);
            this.rebuildWidgets();
        }).bounds(rightX, footerY, 20, 20).build());
        // pageCount is captured from the init that built these buttons, so ">" turns off on the
        // last page of that build.
        right.active = this.page + 1 < pageCount;

        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button ->
            Minecraft.getInstance().setScreen(this.parent)).bounds(backX, footerY, 80, 20).build());
    }

    private void submitTrade() {
        if (this.tradeTargetField == null) {
            return;
        }

        // Surrounding spaces are dropped, and an empty name sends nothing.
        String username = this.tradeTargetField.getValue().trim();
        if (username.isEmpty()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Without a player or connection nothing is sent and the field keeps its text.
        if (client.player == null || client.player.connection == null) {
            return;
        }

        // The name is appended to the command text as typed, after trimming. The field is cleared
        // only once the command has been handed to the connection.
        client.player.connection.sendCommand("fc trade " + username);
        this.tradeTargetField.setValue("");
    }

    /**
     * Supplies the name field's suggestions: listed online players' profile names, with null or
     * blank names dropped, duplicates removed, and sorted ignoring case. Returns an empty list
     * when there is no connection.
     */
    private static List<String> getOnlinePlayerNameSuggestions() {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return List.of();
        }

        return client.getConnection().getListedOnlinePlayers().stream()
            .map(PlayerInfo::getProfile)
            .map(profile -> profile == null ? "" : profile.getName())
            .filter(name -> name != null && !name.isBlank())
            .distinct()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .collect(Collectors.toList());
    }

    /**
     * A null item gives an empty stack, and a blank or "default" skin gives the plain item. Both
     * indexes are initialised before lookup, and a custom skin for the name wins over the standard
     * index. If neither index knows the name, the plain stack is returned.
     */
    private static ItemStack createSkinPreviewStack(Item item, String selectedSkin) {
        if (item == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(item);
        if (selectedSkin == null || selectedSkin.isBlank() || "default".equalsIgnoreCase(selectedSkin)) {
            return stack;
        }

        GunSkinIndex.ensureInitialized();
        CustomGunSkinIndex.ensureInitialized();

        if (CustomGunSkinIndex.hasSkin(item, selectedSkin)) {
            CustomGunSkinIndex.applyCustomSkin(stack, item, selectedSkin);
            return stack;
        }

        GunSkinIndex.getSkinId(item, selectedSkin)
            .ifPresent(id -> stack.set(tQ.y, id));
        return stack;
    }

    /**
     * A null item gives an empty stack, and a blank or "default" pattern gives the plain item.
     * Otherwise the stack is marked with tQ.Q and given the pattern's width, height and name from
     * GunPatternIndex, plus the mint value when one is set.
     */
    private static ItemStack createPatternPreviewStack(Item item, String selectedPattern, double mint) {
        if (item == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(item);
        if (selectedPattern == null || selectedPattern.isBlank() || "default".equalsIgnoreCase(selectedPattern)) {
            return stack;
        }

        stack.set(tQ.Q, true);
        GunPatternIndex.PatternDimensions dimensions = GunPatternIndex.getPatternDimensions(selectedPattern);
        stack.set(tQ.R, dimensions.width());
        stack.set(tQ.S, dimensions.height());
        stack.set(tQ.T, selectedPattern);
        // A negative mint is treated as unset, so no tQ.P value is written.
        if (mint >= 0.0D) {
            stack.set(tQ.P, PlayerGunPatternStore.toComponentMint(mint));
        }
        return stack;
    }

    private int listWidth() {
        // Clamped to 200..260 px. For example, width 240 gives 220, and width 150 still gives 200.
        return Math.max(200, Math.min(260, this.width - 20));
    }

    private boolean compactTradeLayout() {
        // Compact when the panel, the gap, the list and a 20 px margin don't fit. At full list
        // width (260) the threshold is 136 + 20 + 260 + 20 = 436, the wide minimumGuiWidth; for
        // example, width 400 is compact.
        return this.width < TRADE_PANEL_WIDTH + TRADE_PANEL_GAP + this.listWidth() + 20;
    }

    private int tabWidth(String title) {
        // The title's text width plus 20 px of padding, clamped to 84..120 px.
        return Math.max(SKINS_TAB_WIDTH, Math.min(120, this.font.width(title) + 20));
    }

    private int listLeft() {
        int listWidth = this.listWidth();
        if (this.compactTradeLayout()) {
            return Math.max(10, this.width / 2 - listWidth / 2);
        }
        // The trade panel, gap and list are centred as one block, with the list to the right of
        // the panel. For example, width 500 gives content 416, contentLeft 250 - 208 = 42, and
        // listLeft 42 + 156 = 198.
        int contentWidth = TRADE_PANEL_WIDTH + TRADE_PANEL_GAP + listWidth;
        int contentLeft = Math.max(10, this.width / 2 - contentWidth / 2);
        return contentLeft + TRADE_PANEL_WIDTH + TRADE_PANEL_GAP;
    }

    private int tradePanelLeft() {
        if (this.compactTradeLayout()) {
            // In the compact layout the panel is centred on its own above the list, never nearer
            // than 10 px to the left edge.
            return Math.max(10, this.width / 2 - TRADE_PANEL_WIDTH / 2);
        }
        int listWidth = this.listWidth();
        int contentWidth = TRADE_PANEL_WIDTH + TRADE_PANEL_GAP + listWidth;
        // This matches the block start used by listLeft, so the panel and the list share one
        // centred block; width 500 gives 42.
        return Math.max(10, this.width / 2 - contentWidth / 2);
    }
}
