/*
 * Implements a client-side admin editor that shows a server config snapshot on four pages and
 * sends an edited copy back to the server. The Bot page has Chats, Roles and Voice sub-tabs. init
 * builds every widget at once and files each into per-page lists, and switchPage and switchBotTab
 * flip visible and active on those lists so only one page takes input. Toggle states live in
 * boolean fields, typed values live in the widgets, and the unchanged original snapshot feeds both
 * the initial values and each page's Reset. Save runs buildSnapshot's checks, sends a
 * SaveAdminConfigPacket only when all pass, then returns to the parent screen.
 */
package dev.quadelix.mercfrontcore.client.screen;

import com.boehmod.bflib.cloud.common.player.PlayerRank;

import dev.quadelix.mercfrontcore.client.widget.DecimalFieldWidget;
import dev.quadelix.mercfrontcore.client.widget.IntegerFieldWidget;
import dev.quadelix.mercfrontcore.config.AdminConfigSnapshot;
import dev.quadelix.mercfrontcore.config.ClassRankConfigSnapshot;
import dev.quadelix.mercfrontcore.config.ExperienceConfigSnapshot;
import dev.quadelix.mercfrontcore.net.packet.SaveAdminConfigPacket;
import dev.quadelix.mercfrontcore.util.math.IntBounds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Extends AddonScreen, which receives the minimum GUI size from the two overrides below and
 * supplies drawText; every position in this class is computed from panelX/panelY and the scaled
 * helper.
 */
public final class AdminConfigScreen extends AddonScreen {
    /**
     * Passed to the Screen constructor and also drawn as the heading at the top of the panel on
     * every frame.
     */
    private static final Component TITLE = Component.literal("FrontCore Config");
    /**
     * Filled once, when the class is initialised, by reflecting over PlayerRank; each class-rank
     * entry stores an index into this list, so its order (ascending rank id) decides what the
     * cycle buttons step through.
     */
    private static final List<RankOption> RANK_OPTIONS = loadRankOptions();
    /**
     * Panel size at layout scale 1.0; panelWidth and panelHeight multiply these by layoutScale and
     * then apply floors of 440 and 360.
     */
    private static final int PANEL_WIDTH = 520;
    private static final int PANEL_HEIGHT = 470;

    /**
     * Screen restored by closeToParent, after Back and after a successful Save.
     */
    private final Screen parent;
    /**
     * Snapshot the screen was opened with; it is only read, as the source for initial widget
     * values, for every Reset and for the unchanged toggle defaults.
     */
    private final AdminConfigSnapshot original;
    /**
     * Widgets grouped per page so setVisible can show or hide a whole page in one call; each list
     * is refilled by init.
     */
    private final List<AbstractWidget> generalWidgets = new ArrayList<>();
    private final List<AbstractWidget> botWidgets = new ArrayList<>();
    /**
     * The three Bot sub-tab lists hold widgets that are also in botWidgets, because
     * addBotRoleWidget, addBotChatWidget and addBotVoiceWidget each forward to addBotWidget.
     */
    private final List<AbstractWidget> botRoleWidgets = new ArrayList<>();
    private final List<AbstractWidget> botChatWidgets = new ArrayList<>();
    private final List<AbstractWidget> botVoiceWidgets = new ArrayList<>();
    private final List<AbstractWidget> experienceWidgets = new ArrayList<>();
    private final List<AbstractWidget> classRankWidgets = new ArrayList<>();
    /**
     * Order is the order of the addExperienceEntry calls; resetExperiencePage and the
     * values.get(0..15) arguments in buildSnapshot both rely on that exact order.
     */
    private final List<ExperienceEntry> experienceEntries = new ArrayList<>();
    /**
     * One entry per class; each keeps its own selected rank index, which selectedRank reads back
     * by key when saving.
     */
    private final List<ClassRankEntry> classRankEntries = new ArrayList<>();

    /**
     * Kept in a field rather than rebuilt, so when init runs again the last viewed page and bot
     * tab are restored by the final switchPage call.
     */
    private Page currentPage = Page.GENERAL;
    private BotTab currentBotTab = BotTab.CHATS;
    /**
     * An empty message is not drawn at all; render tests it with getString().isBlank().
     */
    private Component statusMessage = Component.empty();
    /**
     * ARGB colour; the code uses white for neutral, light blue for the Reset notice and light red
     * for validation errors.
     */
    private int statusColor = 0xFFFFFFFF;

    /**
     * Page and sub-tab buttons; the one for the current page or tab is set inactive so it shows as
     * selected and cannot be clicked again.
     */
    private Button generalPageButton;
    private Button botPageButton;
    private Button botChatsTabButton;
    private Button botRolesTabButton;
    private Button botVoiceTabButton;
    private Button experiencePageButton;
    private Button classRanksPageButton;

    /**
     * Toggle buttons whose labels mirror the boolean fields below; handlers and the reset methods
     * must update both together.
     */
    private Button proxyCompatibilityButton;
    private Button proxyDirectOnlyButton;
    private Button proxyTrustForwardedButton;
    private Button winnerSkinDropsButton;
    private Button leaderboardBotButton;
    private Button nativeMatchXpButton;
    /**
     * Pending toggle values: seeded from the snapshot in the constructor, flipped by button
     * clicks, reset from original and read by buildSnapshot.
     */
    private boolean proxyCompatibility;
    private boolean proxyDirectOnly;
    private boolean proxyTrustForwardedIdentity;
    private boolean winnerSkinDrops;
    private boolean leaderboardBotEnabled;
    private boolean nativeMatchXp;

    /**
     * Numeric inputs; getOptionalDouble or getOptionalInt returning empty is treated by
     * buildSnapshot as invalid input.
     */
    private DecimalFieldWidget winnerSkinDropChanceField;
    private DecimalFieldWidget leaderboardBotIntervalField;
    private DecimalFieldWidget leaveMatchXField;
    private DecimalFieldWidget leaveMatchYField;
    private DecimalFieldWidget leaveMatchZField;
    private DecimalFieldWidget leaveMatchYawField;
    private DecimalFieldWidget leaveMatchPitchField;
    private IntegerFieldWidget maxPartyMembersField;
    private IntegerFieldWidget maxClanMembersField;
    /**
     * Discord channel and role ID boxes; each accepts up to 64 characters and is trimmed and
     * checked for digits only when saving.
     */
    private EditBox leaderboardBotChannelIdField;
    private EditBox commandBotChannelIdField;
    private EditBox chatBotChannelIdField;
    private EditBox giveawayBotChannelIdField;
    private EditBox playerThresholdBotChannelIdField;
    private EditBox matchmakingVoiceChannelIdField;
    private EditBox axisVoiceChannelId1Field;
    private EditBox alliesVoiceChannelId1Field;
    private EditBox ffaVoiceChannelId1Field;
    private EditBox axisVoiceChannelId2Field;
    private EditBox alliesVoiceChannelId2Field;
    private EditBox ffaVoiceChannelId2Field;
    private EditBox infectedVoiceChannelIdField;
    private EditBox leaderboardBotRoleIdField;
    private EditBox giveawayBotRoleIdField;
    private EditBox playerThresholdBotRoleIdField;
    private EditBox verifiedBotRoleIdField;
    private IntegerFieldWidget playerThresholdCountField;
    private IntegerFieldWidget playerThresholdCooldownCountField;
    private DecimalFieldWidget playerThresholdCooldownMinutesField;

    /**
     * Only copies the toggle states here; widgets need the font and screen size, which exist only
     * once init runs.
     */
    public AdminConfigScreen(final Screen parent, final AdminConfigSnapshot snapshot) {
        super(TITLE);
        this.parent = parent;
        this.original = snapshot;
        this.proxyCompatibility = snapshot.proxyCompatibility();
        this.proxyDirectOnly = snapshot.proxyDirectOnly();
        this.proxyTrustForwardedIdentity = snapshot.proxyTrustForwardedIdentity();
        this.winnerSkinDrops = snapshot.winnerSkinDrops();
        this.leaderboardBotEnabled = snapshot.leaderboardBotEnabled();
        this.nativeMatchXp = snapshot.experience().nativeMatchXp();
    }

    /**
     * Panel width plus a 24-pixel margin, reported to AddonScreen as the smallest GUI width this
     * screen wants (544).
     */
    @Override
    protected int minimumGuiWidth() {
        return PANEL_WIDTH + 24;
    }

    /**
     * Panel height plus the same margin, 494.
     */
    @Override
    protected int minimumGuiHeight() {
        return PANEL_HEIGHT + 24;
    }

    @Override
    protected void init() {
        // init can run again on the same screen instance, for example after a window resize, so
        // every list is emptied first; otherwise entries would pile up and reset and save would
        // address stale widgets.
        super.init();
        this.generalWidgets.clear();
        this.botWidgets.clear();
        this.botRoleWidgets.clear();
        this.botChatWidgets.clear();
        this.botVoiceWidgets.clear();
        this.experienceWidgets.clear();
        this.classRankWidgets.clear();
        this.experienceEntries.clear();
        this.classRankEntries.clear();

        // Both values depend on the current width and height, so they are recomputed on each init.
        final int panelX = this.panelX();
        final int panelY = this.panelY();
        final int tabY = panelY + this.scaled(36);
        final int tabGap = 8;
        // Unscaled total width of the four page tabs plus three gaps: 74 + 60 + 92 + 92 + 24 =
        // 342.
        final int tabTotalWidth = 74 + 60 + 92 + 92 + tabGap * 3;
        // Centres the tab row: at scale 1.0 with a 520-wide panel, tabX = panelX + (520 - 342) / 2
        // = panelX + 89.
        final int tabX = panelX + (this.panelWidth() - this.scaled(tabTotalWidth)) / 2;

        // Each tab starts after the previous widths and gaps, summed before scaling so rounding
        // happens once per offset.
        this.generalPageButton = this.addRenderableWidget(Button.builder(Component.literal("General"), button -> this.switchPage(Page.GENERAL))
                .bounds(tabX, tabY, this.scaled(74), this.scaled(20))
                .build());
        this.botPageButton = this.addRenderableWidget(Button.builder(Component.literal("Bot"), button -> this.switchPage(Page.BOT))
                .bounds(tabX + this.scaled(74 + tabGap), tabY, this.scaled(60), this.scaled(20))
                .build());
        this.experiencePageButton = this.addRenderableWidget(Button.builder(Component.literal("Experience"), button -> this.switchPage(Page.EXPERIENCE))
                .bounds(tabX + this.scaled(74 + tabGap + 60 + tabGap), tabY, this.scaled(92), this.scaled(20))
                .build());
        this.classRanksPageButton = this.addRenderableWidget(Button.builder(Component.literal("Class Ranks"), button -> this.switchPage(Page.CLASS_RANKS))
                .bounds(tabX + this.scaled(74 + tabGap + 60 + tabGap + 92 + tabGap), tabY, this.scaled(92), this.scaled(20))
                .build());

        // Every page is built up front regardless of which is shown; switchPage at the end hides
        // the ones not in use.
        this.initGeneralPage(panelX, panelY);
        this.initBotPage(panelX, panelY);
        this.initExperiencePage(panelX, panelY);
        this.initClassRanksPage(panelX, panelY);

        // Reset affects only the page currently shown, via resetCurrentPage.
        this.addRenderableWidget(Button.builder(Component.literal("Reset"), button -> this.resetCurrentPage())
                .bounds(panelX + this.scaled(18), panelY + this.panelHeight() - this.scaled(36), this.scaled(60), this.scaled(20))
                .build());
        // Save sits 138 scaled pixels in from the right edge and Back 72, so Back (54 wide) ends
        // 18 pixels from the edge, mirroring Reset's 18-pixel inset on the left.
        this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> this.saveAndClose())
                .bounds(panelX + this.panelWidth() - this.scaled(138), panelY + this.panelHeight() - this.scaled(36), this.scaled(60), this.scaled(20))
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> this.closeToParent())
                .bounds(panelX + this.panelWidth() - this.scaled(72), panelY + this.panelHeight() - this.scaled(36), this.scaled(54), this.scaled(20))
                .build());

        // Widgets are added visible and active, so this call is what hides the other pages and
        // sets the tab buttons; it also clears any status line.
        this.switchPage(this.currentPage);
    }

    /**
     * Two columns: toggle buttons at 16 and 290, input fields at 36 and 316 (scaled), starting 82
     * below the panel top.
     */
    private void initGeneralPage(final int panelX, final int panelY) {
        final int leftX = panelX + this.scaled(16);
        final int rightX = panelX + this.scaled(290);
        final int topY = panelY + this.scaled(82);
        final int leftFieldX = panelX + this.scaled(36);
        final int rightFieldX = panelX + this.scaled(316);
        final int fieldWidth = this.scaled(120);

        // Each toggle handler flips its field and rebuilds its own label; buildSnapshot reads the
        // field, not the button text.
        this.proxyCompatibilityButton = this.addGeneralWidget(Button.builder(this.toggleLabel("Proxy Compatibility", this.proxyCompatibility), button -> {
            this.proxyCompatibility = !this.proxyCompatibility;
            button.setMessage(this.toggleLabel("Proxy Compatibility", this.proxyCompatibility));
        }).bounds(leftX, topY, this.scaled(170), this.scaled(20)).build());

        this.proxyDirectOnlyButton = this.addGeneralWidget(Button.builder(this.toggleLabel("Direct Only", this.proxyDirectOnly), button -> {
            this.proxyDirectOnly = !this.proxyDirectOnly;
            button.setMessage(this.toggleLabel("Direct Only", this.proxyDirectOnly));
        }).bounds(rightX, topY, this.scaled(170), this.scaled(20)).build());

        this.proxyTrustForwardedButton = this.addGeneralWidget(Button.builder(this.toggleLabel("Trust Forwarded", this.proxyTrustForwardedIdentity), button -> {
            this.proxyTrustForwardedIdentity = !this.proxyTrustForwardedIdentity;
            button.setMessage(this.toggleLabel("Trust Forwarded", this.proxyTrustForwardedIdentity));
        }).bounds(leftX, topY + this.scaled(24), this.scaled(170), this.scaled(20)).build());

        this.winnerSkinDropsButton = this.addGeneralWidget(Button.builder(this.toggleLabel("Auto Winner Skin Drops", this.winnerSkinDrops), button -> {
            this.winnerSkinDrops = !this.winnerSkinDrops;
            button.setMessage(this.toggleLabel("Auto Winner Skin Drops", this.winnerSkinDrops));
        }).bounds(rightX, topY + this.scaled(24), this.scaled(170), this.scaled(20)).build());

        // Decimal fields are created first and filled afterwards from original; after a re-init
        // they show the original values again, not earlier edits.
        this.winnerSkinDropChanceField = this.addGeneralWidget(new DecimalFieldWidget(this.font, leftFieldX, topY + this.scaled(100), fieldWidth, this.scaled(18), Component.empty()));
        this.winnerSkinDropChanceField.setDecimal(this.original.winnerSkinDropChance());

        // The party and clan size fields are given bounds of 2 to 32 through IntBounds.of;
        // buildSnapshot only checks that getOptionalInt is present.
        this.maxPartyMembersField = this.addGeneralWidget(new IntegerFieldWidget(this.font, rightFieldX, topY + this.scaled(100), fieldWidth, this.scaled(18), Component.empty(), IntBounds.of(2, 32)));
        this.maxClanMembersField = this.addGeneralWidget(new IntegerFieldWidget(this.font, leftFieldX, topY + this.scaled(134), fieldWidth, this.scaled(18), Component.empty(), IntBounds.of(2, 32)));

        // Leave-match position and rotation fields are laid out in a two-column grid, rows 34
        // scaled pixels apart.
        this.leaveMatchXField = this.addGeneralWidget(new DecimalFieldWidget(this.font, leftFieldX, topY + this.scaled(174), fieldWidth, this.scaled(18), Component.empty()));
        this.leaveMatchYField = this.addGeneralWidget(new DecimalFieldWidget(this.font, rightFieldX, topY + this.scaled(174), fieldWidth, this.scaled(18), Component.empty()));
        this.leaveMatchZField = this.addGeneralWidget(new DecimalFieldWidget(this.font, leftFieldX, topY + this.scaled(208), fieldWidth, this.scaled(18), Component.empty()));
        this.leaveMatchYawField = this.addGeneralWidget(new DecimalFieldWidget(this.font, rightFieldX, topY + this.scaled(208), fieldWidth, this.scaled(18), Component.empty()));
        this.leaveMatchPitchField = this.addGeneralWidget(new DecimalFieldWidget(this.font, leftFieldX, topY + this.scaled(242), fieldWidth, this.scaled(18), Component.empty()));

        // Values are set in a batch after all widgets exist, in the same order resetGeneralPage
        // uses.
        this.maxPartyMembersField.setInt(this.original.maxPartyMembers());
        this.maxClanMembersField.setInt(this.original.maxClanMembers());
        this.leaveMatchXField.setDecimal(this.original.leaveMatchX());
        this.leaveMatchYField.setDecimal(this.original.leaveMatchY());
        this.leaveMatchZField.setDecimal(this.original.leaveMatchZ());
        this.leaveMatchYawField.setDecimal(this.original.leaveMatchYaw());
        this.leaveMatchPitchField.setDecimal(this.original.leaveMatchPitch());
    }

    /**
     * Creates the Bot page's shared widgets plus the widgets of all three sub-tabs; layoutBotTab
     * later moves most of them to their final positions.
     */
    private void initBotPage(final int panelX, final int panelY) {
        final int leftX = panelX + this.scaled(24);
        final int topY = panelY + this.scaled(82);
        final int leftFieldX = panelX + this.scaled(36);
        final int rightFieldX = panelX + this.scaled(284);
        final int fieldWidth = this.scaled(96);

        // This toggle is what makes a leaderboard channel ID mandatory in buildSnapshot.
        this.leaderboardBotButton = this.addBotWidget(Button.builder(this.toggleLabel("Discord Bot", this.leaderboardBotEnabled), button -> {
            this.leaderboardBotEnabled = !this.leaderboardBotEnabled;
            button.setMessage(this.toggleLabel("Discord Bot", this.leaderboardBotEnabled));
        }).bounds(leftX, topY, this.scaled(190), this.scaled(20)).build());

        // Initial x of 430 is replaced by 398 the first time layoutBotTab runs, which happens
        // whenever the Bot tab is shown.
        this.leaderboardBotIntervalField = this.addBotWidget(new DecimalFieldWidget(this.font, panelX + this.scaled(430), topY, fieldWidth, this.scaled(18), Component.empty()));
        this.leaderboardBotIntervalField.setDecimal(this.original.leaderboardBotIntervalHours());

        // Sub-tab button positions here are also overwritten by layoutBotTab, which centres the
        // three buttons in the panel.
        final int subTabY = topY + this.scaled(34);
        final int subTabStartX = panelX + this.scaled(150);
        final int subTabGap = this.scaled(8);
        this.botChatsTabButton = this.addBotWidget(Button.builder(Component.literal("Chats"), button -> this.switchBotTab(BotTab.CHATS))
                .bounds(subTabStartX, subTabY, this.scaled(70), this.scaled(20))
                .build());
        this.botRolesTabButton = this.addBotWidget(Button.builder(Component.literal("Roles"), button -> this.switchBotTab(BotTab.ROLES))
                .bounds(subTabStartX + this.scaled(70) + subTabGap, subTabY, this.scaled(70), this.scaled(20))
                .build());
        this.botVoiceTabButton = this.addBotWidget(Button.builder(Component.literal("Voice"), button -> this.switchBotTab(BotTab.VOICE))
                .bounds(subTabStartX + (this.scaled(70) + subTabGap) * 2, subTabY, this.scaled(70), this.scaled(20))
                .build());

        // Role ID boxes go only into the Roles list (and the general Bot list), so they show only
        // while the Roles tab is current.
        this.leaderboardBotRoleIdField = this.addBotRoleWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(84), this.scaled(200), this.scaled(18), Component.empty()));
        this.leaderboardBotRoleIdField.setMaxLength(64);
        this.leaderboardBotRoleIdField.setValue(this.original.leaderboardBotRoleId());
        this.giveawayBotRoleIdField = this.addBotRoleWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(116), this.scaled(200), this.scaled(18), Component.empty()));
        this.giveawayBotRoleIdField.setMaxLength(64);
        this.giveawayBotRoleIdField.setValue(this.original.giveawayBotRoleId());
        this.playerThresholdBotRoleIdField = this.addBotRoleWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(148), this.scaled(200), this.scaled(18), Component.empty()));
        this.playerThresholdBotRoleIdField.setMaxLength(64);
        this.playerThresholdBotRoleIdField.setValue(this.original.playerThresholdBotRoleId());
        this.verifiedBotRoleIdField = this.addBotRoleWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(180), this.scaled(200), this.scaled(18), Component.empty()));
        this.verifiedBotRoleIdField.setMaxLength(64);
        this.verifiedBotRoleIdField.setValue(this.original.verifiedBotRoleId());

        // Chat-tab channel boxes; their y values here are provisional, because layoutBotTab sets
        // the CHATS layout when that tab is shown.
        this.leaderboardBotChannelIdField = this.addBotChatWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(84), this.scaled(190), this.scaled(18), Component.empty()));
        this.leaderboardBotChannelIdField.setMaxLength(64);
        this.leaderboardBotChannelIdField.setValue(this.original.leaderboardBotChannelId());
        this.commandBotChannelIdField = this.addBotChatWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(116), this.scaled(190), this.scaled(18), Component.empty()));
        this.commandBotChannelIdField.setMaxLength(64);
        this.commandBotChannelIdField.setValue(this.original.commandBotChannelId());
        this.chatBotChannelIdField = this.addBotChatWidget(new EditBox(this.font, rightFieldX, topY + this.scaled(148), this.scaled(190), this.scaled(18), Component.empty()));
        this.chatBotChannelIdField.setMaxLength(64);
        this.chatBotChannelIdField.setValue(this.original.chatBotChannelId());
        this.giveawayBotChannelIdField = this.addBotChatWidget(new EditBox(this.font, rightFieldX, topY + this.scaled(180), this.scaled(190), this.scaled(18), Component.empty()));
        this.giveawayBotChannelIdField.setMaxLength(64);
        this.giveawayBotChannelIdField.setValue(this.original.giveawayBotChannelId());
        this.playerThresholdBotChannelIdField = this.addBotChatWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(220), this.scaled(190), this.scaled(18), Component.empty()));
        this.playerThresholdBotChannelIdField.setMaxLength(64);
        this.playerThresholdBotChannelIdField.setValue(this.original.playerThresholdBotChannelId());
        // Alert count and cooldown count are given bounds of 0 to 500 through IntBounds.of; the
        // cooldown minutes field is decimal and must be 0.0 or more at save.
        this.playerThresholdCountField = this.addBotChatWidget(new IntegerFieldWidget(this.font, panelX + this.scaled(320), topY + this.scaled(226), this.scaled(96), this.scaled(18), Component.empty(), IntBounds.of(0, 500)));
        this.playerThresholdCountField.setInt(this.original.playerThresholdCount());
        this.playerThresholdCooldownCountField = this.addBotChatWidget(new IntegerFieldWidget(this.font, panelX + this.scaled(320), topY + this.scaled(272), this.scaled(96), this.scaled(18), Component.empty(), IntBounds.of(0, 500)));
        this.playerThresholdCooldownCountField.setInt(this.original.playerThresholdCooldownCount());
        this.playerThresholdCooldownMinutesField = this.addBotChatWidget(new DecimalFieldWidget(this.font, panelX + this.scaled(320), topY + this.scaled(318), this.scaled(96), this.scaled(18), Component.empty()));
        this.playerThresholdCooldownMinutesField.setDecimal(this.original.playerThresholdCooldownMinutes());

        // Voice-tab boxes: a centred matchmaking field, two columns of team-set fields and a
        // centred infected field.
        this.matchmakingVoiceChannelIdField = this.addBotVoiceWidget(new EditBox(this.font, panelX + this.scaled(150), topY + this.scaled(104), this.scaled(220), this.scaled(18), Component.empty()));
        this.matchmakingVoiceChannelIdField.setMaxLength(64);
        this.matchmakingVoiceChannelIdField.setValue(this.original.matchmakingVoiceChannelId());

        this.axisVoiceChannelId1Field = this.addBotVoiceWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(170), this.scaled(190), this.scaled(18), Component.empty()));
        this.axisVoiceChannelId1Field.setMaxLength(64);
        this.axisVoiceChannelId1Field.setValue(this.original.axisVoiceChannelId1());
        this.alliesVoiceChannelId1Field = this.addBotVoiceWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(202), this.scaled(190), this.scaled(18), Component.empty()));
        this.alliesVoiceChannelId1Field.setMaxLength(64);
        this.alliesVoiceChannelId1Field.setValue(this.original.alliesVoiceChannelId1());
        this.ffaVoiceChannelId1Field = this.addBotVoiceWidget(new EditBox(this.font, leftFieldX, topY + this.scaled(234), this.scaled(190), this.scaled(18), Component.empty()));
        this.ffaVoiceChannelId1Field.setMaxLength(64);
        this.ffaVoiceChannelId1Field.setValue(this.original.ffaVoiceChannelId1());

        this.axisVoiceChannelId2Field = this.addBotVoiceWidget(new EditBox(this.font, rightFieldX, topY + this.scaled(170), this.scaled(190), this.scaled(18), Component.empty()));
        this.axisVoiceChannelId2Field.setMaxLength(64);
        this.axisVoiceChannelId2Field.setValue(this.original.axisVoiceChannelId2());
        this.alliesVoiceChannelId2Field = this.addBotVoiceWidget(new EditBox(this.font, rightFieldX, topY + this.scaled(202), this.scaled(190), this.scaled(18), Component.empty()));
        this.alliesVoiceChannelId2Field.setMaxLength(64);
        this.alliesVoiceChannelId2Field.setValue(this.original.alliesVoiceChannelId2());
        this.ffaVoiceChannelId2Field = this.addBotVoiceWidget(new EditBox(this.font, rightFieldX, topY + this.scaled(234), this.scaled(190), this.scaled(18), Component.empty()));
        this.ffaVoiceChannelId2Field.setMaxLength(64);
        this.ffaVoiceChannelId2Field.setValue(this.original.ffaVoiceChannelId2());

        this.infectedVoiceChannelIdField = this.addBotVoiceWidget(new EditBox(this.font, panelX + this.scaled(150), topY + this.scaled(298), this.scaled(220), this.scaled(18), Component.empty()));
        this.infectedVoiceChannelIdField.setMaxLength(64);
        this.infectedVoiceChannelIdField.setValue(this.original.infectedVoiceChannelId());
    }

    /**
     * Two label and field pairs per row, rows 24 scaled pixels apart starting 100 below the panel
     * top, eight rows for sixteen values.
     */
    private void initExperiencePage(final int panelX, final int panelY) {
        final int leftLabelX = panelX + this.scaled(16);
        final int leftFieldX = panelX + this.scaled(122);
        final int rightLabelX = panelX + this.scaled(212);
        final int rightFieldX = panelX + this.scaled(332);
        final int rowStartY = panelY + this.scaled(100);
        final int rowHeight = this.scaled(24);

        // The only toggle on this page; it is stored in the ExperienceConfigSnapshot built at
        // save.
        this.nativeMatchXpButton = this.addExperienceWidget(Button.builder(this.toggleLabel("Native Match XP", this.nativeMatchXp), button -> {
            this.nativeMatchXp = !this.nativeMatchXp;
            button.setMessage(this.toggleLabel("Native Match XP", this.nativeMatchXp));
        }).bounds(panelX + this.scaled(16), panelY + this.scaled(68), this.scaled(150), this.scaled(20)).build());

        // The sixteen calls below fix the entry order that reset and save depend on: 0 death, 1
        // assist, 2 bot kill, up to 15 class assist.
        final ExperienceConfigSnapshot xp = this.original.experience();
        this.addExperienceEntry("Death XP", xp.deathXp(), leftLabelX, leftFieldX, rowStartY);
        this.addExperienceEntry("Assist XP", xp.assistXp(), rightLabelX, rightFieldX, rowStartY);
        this.addExperienceEntry("Bot Kill XP", xp.botKillXp(), leftLabelX, leftFieldX, rowStartY + rowHeight);
        this.addExperienceEntry("Player Kill XP", xp.playerKillXp(), rightLabelX, rightFieldX, rowStartY + rowHeight);
        this.addExperienceEntry("Fire Kill XP", xp.fireKillXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 2);
        this.addExperienceEntry("Vehicle Kill XP", xp.vehicleKillXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 2);
        this.addExperienceEntry("Headshot XP", xp.headshotXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 3);
        this.addExperienceEntry("No Scope XP", xp.noScopeXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 3);
        this.addExperienceEntry("Back Stab XP", xp.backStabXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 4);
        this.addExperienceEntry("First Blood XP", xp.firstBloodXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 4);
        this.addExperienceEntry("Participation XP", xp.participationXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 5);
        this.addExperienceEntry("Victory XP", xp.victoryXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 5);
        this.addExperienceEntry("Infected Round Win", xp.infectedRoundWinXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 6);
        this.addExperienceEntry("Infected Match Win", xp.infectedMatchWinXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 6);
        this.addExperienceEntry("Class Kill XP", xp.classPlayerKillXp(), leftLabelX, leftFieldX, rowStartY + rowHeight * 7);
        this.addExperienceEntry("Class Assist XP", xp.classAssistXp(), rightLabelX, rightFieldX, rowStartY + rowHeight * 7);
    }

    /**
     * Two columns of class rows, rows 28 scaled pixels apart; each row is a label drawn by
     * renderPageLabels plus one cycling button.
     */
    private void initClassRanksPage(final int panelX, final int panelY) {
        final int leftX = panelX + this.scaled(16);
        final int rightX = panelX + this.scaled(206);
        final int rowY = panelY + this.scaled(90);
        final int rowHeight = this.scaled(28);

        final ClassRankConfigSnapshot ranks = this.original.classRanks();
        // The second argument is the key used by rankForKey and selectedRank; all three places
        // must use the same spelling for a class to reset and save correctly.
        this.addClassRankEntry("Rifleman", "rifleman", ranks.rifleman(), leftX, rowY);
        this.addClassRankEntry("Lt. Rifle", "lightInfantry", ranks.lightInfantry(), rightX, rowY);
        this.addClassRankEntry("Assault", "assault", ranks.assault(), leftX, rowY + rowHeight);
        this.addClassRankEntry("Support", "support", ranks.support(), rightX, rowY + rowHeight);
        this.addClassRankEntry("Medic", "medic", ranks.medic(), leftX, rowY + rowHeight * 2);
        this.addClassRankEntry("Sniper", "sniper", ranks.sniper(), rightX, rowY + rowHeight * 2);
        this.addClassRankEntry("Gunner", "gunner", ranks.gunner(), leftX, rowY + rowHeight * 3);
        this.addClassRankEntry("Anti-Tank", "antiTank", ranks.antiTank(), rightX, rowY + rowHeight * 3);
        this.addClassRankEntry("Specialist", "specialist", ranks.specialist(), leftX, rowY + rowHeight * 4);
        this.addClassRankEntry("Commander", "commander", ranks.commander(), rightX, rowY + rowHeight * 4);
    }

    @Override
    public void render(final GuiGraphics context, final int mouseX, final int mouseY, final float delta) {
        this.renderBackground(context, mouseX, mouseY, delta);

        final int panelX = this.panelX();
        final int panelY = this.panelY();
        final int panelWidth = this.panelWidth();
        final int panelHeight = this.panelHeight();
        // Semi-transparent dark panel body; the 0xDD alpha lets the background show through
        // slightly.
        context.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xDD12161E);
        // One-pixel light edges on top and left and dark edges on bottom and right give a raised
        // bevel.
        context.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 2, 0xFF657188);
        context.fill(panelX + 1, panelY + panelHeight - 2, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF0A0D12);
        context.fill(panelX + 1, panelY + 1, panelX + 2, panelY + panelHeight - 1, 0xFF657188);
        context.fill(panelX + panelWidth - 2, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF0A0D12);
        // Inner content area from 62 below the top to 44 above the bottom, leaving room for the
        // tabs above and the button row below.
        context.fill(panelX + this.scaled(10), panelY + this.scaled(62), panelX + panelWidth - this.scaled(10), panelY + panelHeight - this.scaled(44), 0x661A2230);

        super.render(context, mouseX, mouseY, delta);
        // Title and subtitle are drawn at the screen's horizontal middle; the subtitle changes
        // with page and bot tab.
        this.drawText(TITLE, this.width / 2, panelY + this.scaled(8), true);
        this.drawText(this.pageSubtitle(), this.width / 2, panelY + this.scaled(24), true);
        this.renderPageLabels(context);

        // The status line is placed to the right of the Reset button, in the bottom strip.
        if (!this.statusMessage.getString().isBlank()) {
            context.drawString(this.font, this.statusMessage, panelX + this.scaled(82), panelY + panelHeight - this.scaled(26), this.statusColor, false);
        }
    }

    /**
     * Draws static field captions for the current page only; hidden pages' captions are simply not
     * drawn.
     */
    private void renderPageLabels(final GuiGraphics context) {
        if (this.currentPage == Page.GENERAL) {
            final int panelX = this.panelX();
            final int topY = this.panelY() + this.scaled(82);
            // Captions sit 12 scaled pixels above their fields, for example caption at topY+88 and
            // field at topY+100.
            context.drawString(this.font, Component.literal("Auto Winner Drop Chance"), panelX + this.scaled(36), topY + this.scaled(88), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Party Max Size"), panelX + this.scaled(232), topY + this.scaled(88), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Clan Max Size"), panelX + this.scaled(36), topY + this.scaled(122), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Leave X"), panelX + this.scaled(36), topY + this.scaled(162), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Leave Y"), panelX + this.scaled(232), topY + this.scaled(162), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Leave Z"), panelX + this.scaled(36), topY + this.scaled(196), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Leave Yaw"), panelX + this.scaled(232), topY + this.scaled(196), 0xFFFFFFFF, false);
            context.drawString(this.font, Component.literal("Leave Pitch"), panelX + this.scaled(36), topY + this.scaled(230), 0xFFFFFFFF, false);
            return;
        }

        if (this.currentPage == Page.BOT) {
            final int panelX = this.panelX();
            final int topY = this.panelY() + this.scaled(82);
            // Bot interval caption is 12 pixels above the interval field, which layoutBotTab
            // places at x 398.
            context.drawString(this.font, Component.literal("Bot Interval (hours)"), panelX + this.scaled(398), topY - this.scaled(12), 0xFFFFFFFF, false);
            this.renderBotTabLabels(context, panelX, topY);
            return;
        }

        if (this.currentPage == Page.EXPERIENCE) {
            // Captions come from the entries themselves, aligned with each field's current y plus
            // 6 pixels.
            for (final ExperienceEntry entry : this.experienceEntries) {
                context.drawString(this.font, entry.label(), entry.labelX(), entry.field().getY() + 6, 0xFFFFFFFF, false);
            }
            return;
        }

        // Reached only for CLASS_RANKS, since the other three pages return early.
        for (final ClassRankEntry entry : this.classRankEntries) {
            context.drawString(this.font, entry.label(), entry.x(), entry.button().getY() + 6, 0xFFFFFFFF, false);
        }
    }

    /**
     * Sets which page is current, shows its widget list and hides the others, marks the matching
     * tab inactive and clears the status line.
     */
    private void switchPage(final Page page) {
        this.currentPage = page;
        this.setVisible(this.generalWidgets, page == Page.GENERAL);
        // Showing the BOT page shows all three sub-tab lists, because they are part of botWidgets;
        // switchBotTab below then hides the two that are not current.
        this.setVisible(this.botWidgets, page == Page.BOT);
        this.setVisible(this.experienceWidgets, page == Page.EXPERIENCE);
        this.setVisible(this.classRankWidgets, page == Page.CLASS_RANKS);
        this.generalPageButton.active = page != Page.GENERAL;
        this.botPageButton.active = page != Page.BOT;
        this.experiencePageButton.active = page != Page.EXPERIENCE;
        this.classRanksPageButton.active = page != Page.CLASS_RANKS;
        // Needed on every entry to the Bot page so the right sub-tab stays visible and its fields
        // are laid out.
        if (page == Page.BOT) {
            this.switchBotTab(this.currentBotTab);
        }
        // Any error from a previous save attempt disappears when the page changes.
        this.setStatus(Component.empty(), 0xFFFFFFFF);
    }

    /**
     * Records the tab, repositions the Bot widgets, and, only while the Bot page is showing, shows
     * the matching sub-tab list and hides the others.
     */
    private void switchBotTab(final BotTab tab) {
        this.currentBotTab = tab;
        // Layout runs even when the Bot page is hidden, so the stored positions are correct before
        // the page is shown.
        this.layoutBotTab();
        // Without this check a tab switch could make Bot widgets visible on another page.
        if (this.currentPage == Page.BOT) {
            this.setVisible(this.botRoleWidgets, tab == BotTab.ROLES);
            this.setVisible(this.botChatWidgets, tab == BotTab.CHATS);
            this.setVisible(this.botVoiceWidgets, tab == BotTab.VOICE);
        }
        // Guard for a call made before initBotPage has created the sub-tab buttons.
        if (this.botChatsTabButton != null) {
            this.botChatsTabButton.active = tab != BotTab.CHATS;
            this.botRolesTabButton.active = tab != BotTab.ROLES;
            this.botVoiceTabButton.active = tab != BotTab.VOICE;
        }
    }

    /**
     * visible and active are set together so hidden widgets neither draw nor take clicks or keys.
     */
    private void setVisible(final List<AbstractWidget> widgets, final boolean visible) {
        for (final AbstractWidget widget : widgets) {
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Restores only the current page's values from original; pending edits on other pages are
     * kept.
     */
    private void resetCurrentPage() {
        switch (this.currentPage) {
            case GENERAL -> this.resetGeneralPage();
            case BOT -> this.resetBotPage();
            case EXPERIENCE -> this.resetExperiencePage();
            case CLASS_RANKS -> this.resetClassRanksPage();
        }
        // Set after the switch, so the confirmation replaces any earlier error.
        this.setStatus(Component.literal("Restored original page values."), 0xFFBFD3FF);
    }

    /**
     * Each boolean is restored first and then its button label rebuilt, since labels are only
     * derived from the booleans through toggleLabel.
     */
    private void resetGeneralPage() {
        this.proxyCompatibility = this.original.proxyCompatibility();
        this.proxyDirectOnly = this.original.proxyDirectOnly();
        this.proxyTrustForwardedIdentity = this.original.proxyTrustForwardedIdentity();
        this.winnerSkinDrops = this.original.winnerSkinDrops();
        this.proxyCompatibilityButton.setMessage(this.toggleLabel("Proxy Compatibility", this.proxyCompatibility));
        this.proxyDirectOnlyButton.setMessage(this.toggleLabel("Direct Only", this.proxyDirectOnly));
        this.proxyTrustForwardedButton.setMessage(this.toggleLabel("Trust Forwarded", this.proxyTrustForwardedIdentity));
        this.winnerSkinDropsButton.setMessage(this.toggleLabel("Auto Winner Skin Drops", this.winnerSkinDrops));
        this.winnerSkinDropChanceField.setDecimal(this.original.winnerSkinDropChance());
        this.maxPartyMembersField.setInt(this.original.maxPartyMembers());
        this.maxClanMembersField.setInt(this.original.maxClanMembers());
        this.leaveMatchXField.setDecimal(this.original.leaveMatchX());
        this.leaveMatchYField.setDecimal(this.original.leaveMatchY());
        this.leaveMatchZField.setDecimal(this.original.leaveMatchZ());
        this.leaveMatchYawField.setDecimal(this.original.leaveMatchYaw());
        this.leaveMatchPitchField.setDecimal(this.original.leaveMatchPitch());
    }

    /**
     * Restores the Discord toggle, the interval and every field on all three sub-tabs, not only
     * the tab currently shown.
     */
    private void resetBotPage() {
        this.leaderboardBotEnabled = this.original.leaderboardBotEnabled();
        this.leaderboardBotButton.setMessage(this.toggleLabel("Discord Bot", this.leaderboardBotEnabled));
        this.leaderboardBotIntervalField.setDecimal(this.original.leaderboardBotIntervalHours());
        this.leaderboardBotRoleIdField.setValue(this.original.leaderboardBotRoleId());
        this.giveawayBotRoleIdField.setValue(this.original.giveawayBotRoleId());
        this.playerThresholdBotRoleIdField.setValue(this.original.playerThresholdBotRoleId());
        this.verifiedBotRoleIdField.setValue(this.original.verifiedBotRoleId());
        this.leaderboardBotChannelIdField.setValue(this.original.leaderboardBotChannelId());
        this.commandBotChannelIdField.setValue(this.original.commandBotChannelId());
        this.chatBotChannelIdField.setValue(this.original.chatBotChannelId());
        this.giveawayBotChannelIdField.setValue(this.original.giveawayBotChannelId());
        this.playerThresholdBotChannelIdField.setValue(this.original.playerThresholdBotChannelId());
        this.playerThresholdCountField.setInt(this.original.playerThresholdCount());
        this.playerThresholdCooldownCountField.setInt(this.original.playerThresholdCooldownCount());
        this.playerThresholdCooldownMinutesField.setDecimal(this.original.playerThresholdCooldownMinutes());
        this.matchmakingVoiceChannelIdField.setValue(this.original.matchmakingVoiceChannelId());
        this.axisVoiceChannelId1Field.setValue(this.original.axisVoiceChannelId1());
        this.alliesVoiceChannelId1Field.setValue(this.original.alliesVoiceChannelId1());
        this.ffaVoiceChannelId1Field.setValue(this.original.ffaVoiceChannelId1());
        this.axisVoiceChannelId2Field.setValue(this.original.axisVoiceChannelId2());
        this.alliesVoiceChannelId2Field.setValue(this.original.alliesVoiceChannelId2());
        this.ffaVoiceChannelId2Field.setValue(this.original.ffaVoiceChannelId2());
        this.infectedVoiceChannelIdField.setValue(this.original.infectedVoiceChannelId());
    }

    /**
     * Relies on experienceEntries having been built in the same order as initExperiencePage; index
     * is incremented after each call, so the last call uses 15 directly.
     */
    private void resetExperiencePage() {
        final ExperienceConfigSnapshot xp = this.original.experience();
        this.nativeMatchXp = xp.nativeMatchXp();
        this.nativeMatchXpButton.setMessage(this.toggleLabel("Native Match XP", this.nativeMatchXp));
        int index = 0;
        this.setExperienceField(index++, xp.deathXp());
        this.setExperienceField(index++, xp.assistXp());
        this.setExperienceField(index++, xp.botKillXp());
        this.setExperienceField(index++, xp.playerKillXp());
        this.setExperienceField(index++, xp.fireKillXp());
        this.setExperienceField(index++, xp.vehicleKillXp());
        this.setExperienceField(index++, xp.headshotXp());
        this.setExperienceField(index++, xp.noScopeXp());
        this.setExperienceField(index++, xp.backStabXp());
        this.setExperienceField(index++, xp.firstBloodXp());
        this.setExperienceField(index++, xp.participationXp());
        this.setExperienceField(index++, xp.victoryXp());
        this.setExperienceField(index++, xp.infectedRoundWinXp());
        this.setExperienceField(index++, xp.infectedMatchWinXp());
        this.setExperienceField(index++, xp.classPlayerKillXp());
        this.setExperienceField(index, xp.classAssistXp());
    }

    /**
     * Maps each entry's key back to its snapshot value, then to an index through findRankIndex; an
     * unknown rank name resolves to the default rank index.
     */
    private void resetClassRanksPage() {
        final ClassRankConfigSnapshot ranks = this.original.classRanks();
        for (final ClassRankEntry entry : this.classRankEntries) {
            final int index = this.findRankIndex(this.rankForKey(ranks, entry.key()));
            entry.rankIndex = index;
            entry.button().setMessage(this.rankLabel(index));
        }
    }

    /**
     * A null snapshot means validation failed; the screen stays open with the error in the status
     * line and nothing is sent.
     */
    private void saveAndClose() {
        final AdminConfigSnapshot snapshot = this.buildSnapshot();
        if (snapshot == null) {
            return;
        }
        // NeoForge sends the packet from the client to the server; the screen closes right after
        // sending, without waiting for any reply.
        PacketDistributor.sendToServer(new SaveAdminConfigPacket(snapshot));
        this.closeToParent();
    }

    /**
     * Reads and validates every page in a fixed order; the first failing check sets a red status
     * message and returns null, so only one error is shown at a time.
     */
    private AdminConfigSnapshot buildSnapshot() {
        final var winnerDropChance = this.winnerSkinDropChanceField.getOptionalDouble();
        final var leaveX = this.leaveMatchXField.getOptionalDouble();
        final var leaveY = this.leaveMatchYField.getOptionalDouble();
        final var leaveZ = this.leaveMatchZField.getOptionalDouble();
        final var leaveYaw = this.leaveMatchYawField.getOptionalDouble();
        final var leavePitch = this.leaveMatchPitchField.getOptionalDouble();
        final var botInterval = this.leaderboardBotIntervalField.getOptionalDouble();
        final var playerThresholdCooldownMinutes = this.playerThresholdCooldownMinutesField.getOptionalDouble();
        // All decimal fields are parsed before any range check; an empty result from any of them
        // gives a single combined error.
        if (winnerDropChance.isEmpty() || botInterval.isEmpty() || leaveX.isEmpty() || leaveY.isEmpty() || leaveZ.isEmpty() || leaveYaw.isEmpty() || leavePitch.isEmpty() || playerThresholdCooldownMinutes.isEmpty()) {
            this.setStatus(Component.literal("One or more decimal config values are invalid."), 0xFFFF8080);
            return null;
        }
        final var maxPartyMembers = this.maxPartyMembersField.getOptionalInt();
        final var maxClanMembers = this.maxClanMembersField.getOptionalInt();
        if (maxPartyMembers.isEmpty() || maxClanMembers.isEmpty()) {
            this.setStatus(Component.literal("Party and clan max size must be valid integers."), 0xFFFF8080);
            return null;
        }
        // Cast to float before the range check, so for example 0.5 passes and 1.5 is rejected; the
        // float is what goes into the snapshot.
        final float winnerChance = (float) winnerDropChance.getAsDouble();
        if (winnerChance < 0.0F || winnerChance > 1.0F) {
            this.setStatus(Component.literal("Winner drop chance must be between 0.0 and 1.0."), 0xFFFF8080);
            return null;
        }
        final double intervalHours = botInterval.getAsDouble();
        // Lower limit of 0.1 hours, so an input of 0.05 is rejected and 0.1 is accepted.
        if (intervalHours < 0.1D) {
            this.setStatus(Component.literal("Bot interval must be at least 0.1 hours."), 0xFFFF8080);
            return null;
        }
        // IDs are trimmed before checking and saving, so surrounding spaces never reach the
        // server.
        final String leaderboardBotChannelId = this.leaderboardBotChannelIdField.getValue().trim();
        final String commandBotChannelId = this.commandBotChannelIdField.getValue().trim();
        final String chatBotChannelId = this.chatBotChannelIdField.getValue().trim();
        final String giveawayBotChannelId = this.giveawayBotChannelIdField.getValue().trim();
        final String playerThresholdBotChannelId = this.playerThresholdBotChannelIdField.getValue().trim();
        final String matchmakingVoiceChannelId = this.matchmakingVoiceChannelIdField.getValue().trim();
        final String axisVoiceChannelId1 = this.axisVoiceChannelId1Field.getValue().trim();
        final String alliesVoiceChannelId1 = this.alliesVoiceChannelId1Field.getValue().trim();
        final String ffaVoiceChannelId1 = this.ffaVoiceChannelId1Field.getValue().trim();
        final String axisVoiceChannelId2 = this.axisVoiceChannelId2Field.getValue().trim();
        final String alliesVoiceChannelId2 = this.alliesVoiceChannelId2Field.getValue().trim();
        final String ffaVoiceChannelId2 = this.ffaVoiceChannelId2Field.getValue().trim();
        final String infectedVoiceChannelId = this.infectedVoiceChannelIdField.getValue().trim();
        final String leaderboardBotRoleId = this.leaderboardBotRoleIdField.getValue().trim();
        final String giveawayRoleId = this.giveawayBotRoleIdField.getValue().trim();
        final String playerThresholdRoleId = this.playerThresholdBotRoleIdField.getValue().trim();
        final String verifiedBotRoleId = this.verifiedBotRoleIdField.getValue().trim();
        final var playerThresholdCount = this.playerThresholdCountField.getOptionalInt();
        final var playerThresholdCooldownCount = this.playerThresholdCooldownCountField.getOptionalInt();
        // These integer checks come after the string reads but before any ID check, so a bad count
        // is reported before a bad ID.
        if (playerThresholdCount.isEmpty() || playerThresholdCooldownCount.isEmpty()) {
            this.setStatus(Component.literal("Player alert counts must be valid integers."), 0xFFFF8080);
            return null;
        }
        // Zero is allowed; only negative minutes are rejected.
        if (playerThresholdCooldownMinutes.getAsDouble() < 0.0D) {
            this.setStatus(Component.literal("Player alert cooldown minutes must be 0.0 or greater."), 0xFFFF8080);
            return null;
        }
        // An empty leaderboard channel is allowed only while the Discord bot toggle is off.
        if (this.leaderboardBotEnabled && leaderboardBotChannelId.isBlank()) {
            this.setStatus(Component.literal("Leaderboard channel ID is required when the Discord bot is enabled."), 0xFFFF8080);
            return null;
        }
        // Blank IDs are optional; non-blank ones must be all digits by Character.isDigit, which
        // accepts any Unicode decimal digit, not only 0 to 9.
        if (!leaderboardBotChannelId.isBlank() && !leaderboardBotChannelId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Leaderboard channel ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!commandBotChannelId.isBlank() && !commandBotChannelId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Command channel ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!chatBotChannelId.isBlank() && !chatBotChannelId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Chat channel ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!giveawayBotChannelId.isBlank() && !giveawayBotChannelId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Giveaway channel ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!playerThresholdBotChannelId.isBlank() && !playerThresholdBotChannelId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Player alert channel ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        // validateDigitsOnly sets its own status, and the || chain stops at the first failing
        // field, so only that label is reported.
        if (!this.validateDigitsOnly(matchmakingVoiceChannelId, "Matchmaking VC ID")
                || !this.validateDigitsOnly(axisVoiceChannelId1, "Axis VC ID 1")
                || !this.validateDigitsOnly(alliesVoiceChannelId1, "Allies VC ID 1")
                || !this.validateDigitsOnly(ffaVoiceChannelId1, "FFA VC ID 1")
                || !this.validateDigitsOnly(axisVoiceChannelId2, "Axis VC ID 2")
                || !this.validateDigitsOnly(alliesVoiceChannelId2, "Allies VC ID 2")
                || !this.validateDigitsOnly(ffaVoiceChannelId2, "FFA VC ID 2")
                || !this.validateDigitsOnly(infectedVoiceChannelId, "Infected VC ID")) {
            return null;
        }
        if (!leaderboardBotRoleId.isBlank() && !leaderboardBotRoleId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Bot role ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!giveawayRoleId.isBlank() && !giveawayRoleId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Giveaway role ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!playerThresholdRoleId.isBlank() && !playerThresholdRoleId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Player alert role ID must contain digits only."), 0xFFFF8080);
            return null;
        }
        if (!verifiedBotRoleId.isBlank() && !verifiedBotRoleId.chars().allMatch(Character::isDigit)) {
            this.setStatus(Component.literal("Verified role ID must contain digits only."), 0xFFFF8080);
            return null;
        }

        // Read in entry order so index i of values matches position i in the
        // ExperienceConfigSnapshot constructor call.
        final List<Integer> values = new ArrayList<>(this.experienceEntries.size());
        for (final ExperienceEntry entry : this.experienceEntries) {
            final var value = entry.field().getOptionalInt();
            if (value.isEmpty()) {
                // The entry label is put in the message, for example "Invalid value for Headshot
                // XP.".
                this.setStatus(Component.literal("Invalid value for " + entry.label() + "."), 0xFFFF8080);
                return null;
            }
            // Negative values are raised to 0 before saving, for example -5 becomes 0.
            values.add(Math.max(0, value.get()));
        }

        // Clears any earlier error, since this attempt passed every check.
        this.setStatus(Component.empty(), 0xFFFFFFFF);
        // Arguments are positional and must follow the AdminConfigSnapshot component order; yaw
        // and pitch are narrowed to float here.
        return new AdminConfigSnapshot(
                this.proxyCompatibility,
                this.proxyDirectOnly,
                this.proxyTrustForwardedIdentity,
                this.winnerSkinDrops,
                winnerChance,
                maxPartyMembers.get(),
                maxClanMembers.get(),
                this.leaderboardBotEnabled,
                leaderboardBotChannelId,
                commandBotChannelId,
                chatBotChannelId,
                giveawayBotChannelId,
                playerThresholdBotChannelId,
                matchmakingVoiceChannelId,
                axisVoiceChannelId1,
                alliesVoiceChannelId1,
                ffaVoiceChannelId1,
                axisVoiceChannelId2,
                alliesVoiceChannelId2,
                ffaVoiceChannelId2,
                infectedVoiceChannelId,
                leaderboardBotRoleId,
                giveawayRoleId,
                playerThresholdRoleId,
                verifiedBotRoleId,
                playerThresholdCount.get(),
                playerThresholdCooldownCount.get(),
                playerThresholdCooldownMinutes.getAsDouble(),
                intervalHours,
                leaveX.getAsDouble(),
                leaveY.getAsDouble(),
                leaveZ.getAsDouble(),
                (float) leaveYaw.getAsDouble(),
                (float) leavePitch.getAsDouble(),
                new ExperienceConfigSnapshot(
                        this.nativeMatchXp,
                        values.get(0),
                        values.get(1),
                        values.get(2),
                        values.get(3),
                        values.get(4),
                        values.get(5),
                        values.get(6),
                        values.get(7),
                        values.get(8),
                        values.get(9),
                        values.get(10),
                        values.get(11),
                        values.get(12),
                        values.get(13),
                        values.get(14),
                        values.get(15)
                ),
                new ClassRankConfigSnapshot(
                        this.selectedRank("rifleman"),
                        this.selectedRank("lightInfantry"),
                        this.selectedRank("assault"),
                        this.selectedRank("support"),
                        this.selectedRank("medic"),
                        this.selectedRank("sniper"),
                        this.selectedRank("gunner"),
                        this.selectedRank("antiTank"),
                        this.selectedRank("specialist"),
                        this.selectedRank("commander")
                )
        );
    }

    /**
     * Subtitle text depends on the page and, on the Bot page, on the current sub-tab.
     */
    private Component pageSubtitle() {
        return switch (this.currentPage) {
            case GENERAL -> Component.literal("Proxy, social caps, winner drops, and leave-match settings");
            case BOT -> switch (this.currentBotTab) {
                case CHATS -> Component.literal("Discord bot channels and player alerts");
                case ROLES -> Component.literal("Discord bot ping and verified roles");
                case VOICE -> Component.literal("Discord voice routing and team channels");
            };
            case EXPERIENCE -> Component.literal("Native XP rewards and match progression");
            case CLASS_RANKS -> Component.literal("Required BlockFront rank per class");
        };
    }

    /**
     * Sets final positions for the Bot page's shared widgets and for the current sub-tab's fields;
     * fields on other tabs keep their old positions but are hidden.
     */
    private void layoutBotTab() {
        // Nothing to place before initBotPage has created the widgets.
        if (this.leaderboardBotButton == null) {
            return;
        }
        final int panelX = this.panelX();
        final int topY = this.panelY() + this.scaled(82);
        this.leaderboardBotButton.setPosition(panelX + this.scaled(24), topY);
        this.leaderboardBotIntervalField.setPosition(panelX + this.scaled(398), topY);
        final int subTabY = topY + this.scaled(34);
        // Centres three 70-wide buttons with 8-wide gaps (226 total): at scale 1.0 in a 520-wide
        // panel the row starts at panelX + 147, with later buttons at +78 and +156.
        final int subTabStartX = panelX + (this.panelWidth() - this.scaled(226)) / 2;
        this.botChatsTabButton.setPosition(subTabStartX, subTabY);
        this.botRolesTabButton.setPosition(subTabStartX + this.scaled(78), subTabY);
        this.botVoiceTabButton.setPosition(subTabStartX + this.scaled(156), subTabY);
        // Positions match the caption offsets in renderBotTabLabels, each field 14 scaled pixels
        // below its caption.
        switch (this.currentBotTab) {
            case CHATS -> {
                this.leaderboardBotChannelIdField.setPosition(panelX + this.scaled(58), topY + this.scaled(88));
                this.commandBotChannelIdField.setPosition(panelX + this.scaled(58), topY + this.scaled(134));
                this.chatBotChannelIdField.setPosition(panelX + this.scaled(278), topY + this.scaled(88));
                this.giveawayBotChannelIdField.setPosition(panelX + this.scaled(278), topY + this.scaled(134));
                this.playerThresholdBotChannelIdField.setPosition(panelX + this.scaled(58), topY + this.scaled(214));
                this.playerThresholdCountField.setPosition(panelX + this.scaled(320), topY + this.scaled(220));
                this.playerThresholdCooldownCountField.setPosition(panelX + this.scaled(320), topY + this.scaled(266));
                this.playerThresholdCooldownMinutesField.setPosition(panelX + this.scaled(320), topY + this.scaled(312));
            }
            case ROLES -> {
                this.leaderboardBotRoleIdField.setPosition(panelX + this.scaled(58), topY + this.scaled(88));
                this.giveawayBotRoleIdField.setPosition(panelX + this.scaled(58), topY + this.scaled(134));
                this.playerThresholdBotRoleIdField.setPosition(panelX + this.scaled(278), topY + this.scaled(88));
                this.verifiedBotRoleIdField.setPosition(panelX + this.scaled(278), topY + this.scaled(134));
            }
            case VOICE -> {
                this.matchmakingVoiceChannelIdField.setPosition(panelX + this.scaled(150), topY + this.scaled(114));
                this.axisVoiceChannelId1Field.setPosition(panelX + this.scaled(58), topY + this.scaled(194));
                this.alliesVoiceChannelId1Field.setPosition(panelX + this.scaled(58), topY + this.scaled(236));
                this.ffaVoiceChannelId1Field.setPosition(panelX + this.scaled(58), topY + this.scaled(278));
                this.axisVoiceChannelId2Field.setPosition(panelX + this.scaled(278), topY + this.scaled(194));
                this.alliesVoiceChannelId2Field.setPosition(panelX + this.scaled(278), topY + this.scaled(236));
                this.ffaVoiceChannelId2Field.setPosition(panelX + this.scaled(278), topY + this.scaled(278));
                this.infectedVoiceChannelIdField.setPosition(panelX + this.scaled(150), topY + this.scaled(338));
            }
        }
    }

    /**
     * Captions for the current sub-tab; section headings use the light blue colour and field
     * captions use white.
     */
    private void renderBotTabLabels(final GuiGraphics context, final int panelX, final int topY) {
        switch (this.currentBotTab) {
            case CHATS -> {
                context.drawString(this.font, Component.literal("Text Channels"), panelX + this.scaled(58), topY + this.scaled(60), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Leaderboard Channel ID"), panelX + this.scaled(58), topY + this.scaled(74), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Command Channel ID"), panelX + this.scaled(58), topY + this.scaled(120), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Chat Channel ID"), panelX + this.scaled(278), topY + this.scaled(74), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Giveaway Channel ID"), panelX + this.scaled(278), topY + this.scaled(120), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Alerts"), panelX + this.scaled(58), topY + this.scaled(186), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Player Alert Channel ID"), panelX + this.scaled(58), topY + this.scaled(200), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Alert Count"), panelX + this.scaled(320), topY + this.scaled(202), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Cooldown At Count"), panelX + this.scaled(320), topY + this.scaled(248), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Cooldown Minutes"), panelX + this.scaled(320), topY + this.scaled(294), 0xFFFFFFFF, false);
            }
            case ROLES -> {
                context.drawString(this.font, Component.literal("Bot Roles"), panelX + this.scaled(58), topY + this.scaled(60), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Leaderboard Ping Role ID"), panelX + this.scaled(58), topY + this.scaled(74), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Giveaway Ping Role ID"), panelX + this.scaled(58), topY + this.scaled(120), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Player Alert Ping Role ID"), panelX + this.scaled(278), topY + this.scaled(74), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Verified Role ID"), panelX + this.scaled(278), topY + this.scaled(120), 0xFFFFFFFF, false);
            }
            case VOICE -> {
                context.drawString(this.font, Component.literal("Global Matchmaking"), panelX + this.scaled(150), topY + this.scaled(86), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Matchmaking VC ID"), panelX + this.scaled(150), topY + this.scaled(100), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Team Set 1"), panelX + this.scaled(58), topY + this.scaled(164), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Axis VC ID"), panelX + this.scaled(58), topY + this.scaled(180), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Allies VC ID"), panelX + this.scaled(58), topY + this.scaled(222), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("FFA VC ID"), panelX + this.scaled(58), topY + this.scaled(264), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Team Set 2"), panelX + this.scaled(278), topY + this.scaled(164), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Axis VC ID"), panelX + this.scaled(278), topY + this.scaled(180), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Allies VC ID"), panelX + this.scaled(278), topY + this.scaled(222), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("FFA VC ID"), panelX + this.scaled(278), topY + this.scaled(264), 0xFFFFFFFF, false);
                context.drawString(this.font, Component.literal("Infected"), panelX + this.scaled(150), topY + this.scaled(304), 0xFFBFD3FF, false);
                context.drawString(this.font, Component.literal("Infected VC ID"), panelX + this.scaled(150), topY + this.scaled(322), 0xFFFFFFFF, false);
            }
            // Every BotTab value is handled above, so this branch draws nothing.
            default -> {
            }
        }
    }

    /**
     * Centres the panel horizontally; this value is not clamped and can go negative when the
     * screen is narrower than the panel.
     */
    private int panelX() {
        return (this.width - this.panelWidth()) / 2;
    }

    /**
     * Centres vertically but never places the panel closer than 6 pixels to the top.
     */
    private int panelY() {
        return Math.max(6, (this.height - this.panelHeight()) / 2);
    }

    /**
     * Scaled width with a 440 floor: at scale 0.75, round(520 * 0.75) = 390, so 440 is used.
     */
    private int panelWidth() {
        return Math.max(440, Math.round(PANEL_WIDTH * this.layoutScale()));
    }

    /**
     * Scaled height with a 360 floor: at scale 0.75, round(470 * 0.75) = 353, so 360 is used.
     */
    private int panelHeight() {
        return Math.max(360, Math.round(PANEL_HEIGHT * this.layoutScale()));
    }

    /**
     * Takes the smaller of the width and height ratios (each reduced by a 12-pixel margin),
     * floored at 0.75 and capped at 1.0; for a 1000x800 screen both ratios exceed 1, giving 1.0.
     */
    private float layoutScale() {
        final float widthScale = Math.max(0.75F, (this.width - 12.0F) / PANEL_WIDTH);
        final float heightScale = Math.max(0.75F, (this.height - 12.0F) / PANEL_HEIGHT);
        return Math.min(1.0F, Math.min(widthScale, heightScale));
    }

    /**
     * Scales a design-space length but never returns less than 12, so small offsets such as 8
     * become 12 even at scale 1.0.
     */
    private int scaled(final int value) {
        return Math.max(12, Math.round(value * this.layoutScale()));
    }

    /**
     * Returns true for blank or all-digit input; on failure it sets the status line itself, so
     * callers just return null.
     */
    private boolean validateDigitsOnly(final String value, final String label) {
        if (value.isBlank() || value.chars().allMatch(Character::isDigit)) {
            return true;
        }
        this.setStatus(Component.literal(label + " must contain digits only."), 0xFFFF8080);
        return false;
    }

    /**
     * Shows the stored parent screen; passing null to Minecraft.setScreen closes the GUI.
     */
    private void closeToParent() {
        Minecraft.getInstance().setScreen(this.parent);
    }

    /**
     * Creates one XP field and records its label and label x so renderPageLabels can caption it
     * later.
     */
    private void addExperienceEntry(final String label, final int value, final int labelX, final int fieldX, final int y) {
        // The XP field uses a fixed 48x18 size rather than scaled values, and receives a lower
        // bound of 0 through IntBounds.ofMin.
        final IntegerFieldWidget field = this.addExperienceWidget(new IntegerFieldWidget(this.font, fieldX, y, 48, 18, Component.empty(), IntBounds.ofMin(0)));
        field.setInt(value);
        this.experienceEntries.add(new ExperienceEntry(label, labelX, field));
    }

    /**
     * Resolves the starting index from the rank name, then builds a button that cycles forward one
     * rank per click.
     */
    private void addClassRankEntry(final String label, final String key, final String initialRank, final int x, final int y) {
        final int index = this.findRankIndex(initialRank);
        // The button's handler needs the entry, which can only be built once the button exists.
        final ClassRankEntry[] holder = new ClassRankEntry[1];
        // The button sits 86 pixels right of the label with a fixed 88x18 size, not passed through
        // scaled.
        final Button button = this.addClassRankWidget(Button.builder(this.rankLabel(index), unused -> this.cycle(holder[0], 1))
                .bounds(x + 86, y, 88, 18)
                .build());
        final ClassRankEntry entry = new ClassRankEntry(label, key, x, button, index);
        holder[0] = entry;
        this.classRankEntries.add(entry);
        button.setMessage(this.rankLabel(index));
    }

    /**
     * Steps the index with wrap-around: with 5 options, index 4 plus 1 gives 0, and floorMod keeps
     * a negative delta in range, 0 minus 1 giving 4.
     */
    private void cycle(final ClassRankEntry entry, final int delta) {
        final int next = Math.floorMod(entry.rankIndex + delta, RANK_OPTIONS.size());
        entry.rankIndex = next;
        entry.button().setMessage(this.rankLabel(next));
    }

    /**
     * Returns the PlayerRank field name for the entry with this key, or "RECRUIT" when no entry
     * matches.
     */
    private String selectedRank(final String key) {
        for (final ClassRankEntry entry : this.classRankEntries) {
            if (entry.key().equals(key)) {
                return RANK_OPTIONS.get(entry.rankIndex).name();
            }
        }
        return "RECRUIT";
    }

    /**
     * Case-insensitive match on field name, so "recruit" and "RECRUIT" both resolve; unmatched
     * names fall back to defaultRankIndex.
     */
    private int findRankIndex(final String rankName) {
        for (int i = 0; i < RANK_OPTIONS.size(); i++) {
            if (RANK_OPTIONS.get(i).name().equalsIgnoreCase(rankName)) {
                return i;
            }
        }
        return defaultRankIndex();
    }

    /**
     * Button text is the rank's title from PlayerRank.getTitle, while the saved value is its field
     * name.
     */
    private Component rankLabel(final int index) {
        return Component.literal(RANK_OPTIONS.get(index).title());
    }

    /**
     * Maps an entry key to the matching ClassRankConfigSnapshot accessor; unknown keys give
     * "RECRUIT".
     */
    private String rankForKey(final ClassRankConfigSnapshot snapshot, final String key) {
        return switch (key) {
            case "rifleman" -> snapshot.rifleman();
            case "lightInfantry" -> snapshot.lightInfantry();
            case "assault" -> snapshot.assault();
            case "support" -> snapshot.support();
            case "medic" -> snapshot.medic();
            case "sniper" -> snapshot.sniper();
            case "gunner" -> snapshot.gunner();
            case "antiTank" -> snapshot.antiTank();
            case "specialist" -> snapshot.specialist();
            case "commander" -> snapshot.commander();
            default -> "RECRUIT";
        };
    }

    /**
     * Produces labels such as "Direct Only: ON".
     */
    private Component toggleLabel(final String label, final boolean value) {
        return Component.literal(label + ": " + (value ? "ON" : "OFF"));
    }

    private void setStatus(final Component message, final int color) {
        this.statusMessage = message;
        this.statusColor = color;
    }

    /**
     * Index is a position in experienceEntries, as fixed by initExperiencePage.
     */
    private void setExperienceField(final int index, final int value) {
        this.experienceEntries.get(index).field().setInt(value);
    }

    /**
     * Registers the widget with the screen for drawing and input and also files it under the
     * General page.
     */
    private <T extends AbstractWidget> T addGeneralWidget(final T widget) {
        this.generalWidgets.add(widget);
        return this.addRenderableWidget(widget);
    }

    private <T extends AbstractWidget> T addExperienceWidget(final T widget) {
        this.experienceWidgets.add(widget);
        return this.addRenderableWidget(widget);
    }

    private <T extends AbstractWidget> T addBotWidget(final T widget) {
        this.botWidgets.add(widget);
        return this.addRenderableWidget(widget);
    }

    /**
     * The widget goes into its sub-tab list and then, through addBotWidget, into botWidgets and
     * the screen.
     */
    private <T extends AbstractWidget> T addBotRoleWidget(final T widget) {
        this.botRoleWidgets.add(widget);
        return this.addBotWidget(widget);
    }

    private <T extends AbstractWidget> T addBotChatWidget(final T widget) {
        this.botChatWidgets.add(widget);
        return this.addBotWidget(widget);
    }

    private <T extends AbstractWidget> T addBotVoiceWidget(final T widget) {
        this.botVoiceWidgets.add(widget);
        return this.addBotWidget(widget);
    }

    private <T extends AbstractWidget> T addClassRankWidget(final T widget) {
        this.classRankWidgets.add(widget);
        return this.addRenderableWidget(widget);
    }

    /**
     * Collects every public static field of PlayerRank whose type is PlayerRank, keeping its name,
     * title and id.
     */
    private static List<RankOption> loadRankOptions() {
        final List<RankOption> options = new ArrayList<>();
        for (final Field field : PlayerRank.class.getFields()) {
            // Skips instance fields and static fields of other types.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != PlayerRank.class) {
                continue;
            }
            try {
                // A static field is read with a null receiver; a reflective failure skips that
                // field and leaves it out of the options.
                final PlayerRank rank = (PlayerRank) field.get(null);
                options.add(new RankOption(field.getName(), rank.getTitle(), rank.getID()));
            } catch (final ReflectiveOperationException ignored) {
            }
        }
        // Sorting by id fixes the cycle order independent of the order getFields returns.
        options.sort(Comparator.comparingInt(RankOption::id));
        return options;
    }

    /**
     * Index of the rank named RECRUIT, or 0 if no such rank was found.
     */
    private static int defaultRankIndex() {
        for (int i = 0; i < RANK_OPTIONS.size(); i++) {
            if ("RECRUIT".equalsIgnoreCase(RANK_OPTIONS.get(i).name())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Top-level pages; each has its own widget list and tab button.
     */
    private enum Page {
        GENERAL,
        BOT,
        EXPERIENCE,
        CLASS_RANKS
    }

    /**
     * Sub-tabs of the Bot page; CHATS is shown first.
     */
    private enum BotTab {
        CHATS,
        ROLES,
        VOICE
    }

    /**
     * name is the PlayerRank field name saved to config, title is what the button shows, and id
     * sets the sort order.
     */
    private record RankOption(String name, String title, int id) {
    }

    /**
     * labelX is stored because the label is drawn by renderPageLabels rather than being a widget.
     */
    private record ExperienceEntry(String label, int labelX, IntegerFieldWidget field) {
    }

    /**
     * A class rather than a record because rankIndex changes with each click and each reset.
     */
    private static final class ClassRankEntry {
        private final String label;
        private final String key;
        private final int x;
        private final Button button;
        /**
         * Index into RANK_OPTIONS; updated by cycle and resetClassRanksPage and read by
         * selectedRank.
         */
        private int rankIndex;

        private ClassRankEntry(final String label, final String key, final int x, final Button button, final int rankIndex) {
            this.label = label;
            this.key = key;
            this.x = x;
            this.button = button;
            this.rankIndex = rankIndex;
        }

        private String label() {
            return this.label;
        }

        private String key() {
            return this.key;
        }

        private int x() {
            return this.x;
        }

        private Button button() {
            return this.button;
        }
    }
}
