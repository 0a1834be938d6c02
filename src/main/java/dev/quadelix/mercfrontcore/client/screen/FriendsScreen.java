/*
 * Builds and draws a three-tab social panel for friends, party and clan from the status lists held
 * by AddonClientData, and turns button clicks into server commands. The first init sends one
 * status request, and each response reaches onFriendsStatusUpdated, which replaces the screen with
 * a fresh instance that keeps the tab and page. rebuildScreenWidgets creates the buttons for the
 * current tab and page, and render draws the matching text rows. Both walk the same lists with the
 * same page arithmetic and row offsets, so a layout change in one needs the same change in the
 * other. Commands sent through runServerCommand queue a status refresh that tick sends six ticks
 * later, and an open clan disband confirmation takes over drawing, clicks and keys.
 */
package dev.quadelix.mercfrontcore.client.screen;

import com.boehmod.blockfront.iq;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.widget.AutoCompleteTextFieldWidget;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusResponsePacket;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Instances are short-lived: tab switches and each status response replace the screen with a new
 * instance. Only the parent, tab, page and request flag carry over, so the add field text and an
 * open disband dialog do not.
 */
public final class FriendsScreen extends AddonScreen {
    /**
     * Serves both as the screen title and as the heading drawn centered at the top of the panel.
     */
    private static final Component TITLE = Component.literal("Social").withStyle(ChatFormatting.AQUA);
    private static final ItemStack FALLBACK_HEAD = new ItemStack(Items.PLAYER_HEAD);
    /**
     * Locale.US fixes the grouping separator, so clan XP 12345 shows as "12,345" whatever the
     * system locale is.
     */
    private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Preferred panel size; panelWidth and panelHeight shrink it to leave a 12-pixel margin but
     * never go below 400 by 220.
     */
    private static final int PANEL_WIDTH = 464;
    private static final int PANEL_HEIGHT = 246;
    /**
     * Pixel budget for a row's name label; the head and rank icon take the 32 pixels to its left.
     */
    private static final int NAME_TEXT_MAX_WIDTH = 252;
    /**
     * Preferred column offsets from the panel's left edge; friendsStatusX and friendsMatchX pull
     * them left on narrower panels.
     */
    private static final int FRIENDS_STATUS_X = 220;
    private static final int FRIENDS_MATCH_X = 280;
    /**
     * Width that clampLabel fits the match text into, with the "..." counted inside it.
     */
    private static final int FRIENDS_MATCH_MAX_WIDTH = 56;
    /**
     * The clan column offsets are also used for the member table on the party tab.
     */
    private static final int CLAN_STATUS_X = 240;
    private static final int CLAN_MATCH_X = 300;
    private static final int CLAN_MATCH_MAX_WIDTH = 56;
    private static final int PARTY_INVITE_ACCEPT_X = 220;
    /**
     * Lobby buttons are right-aligned 14 pixels in from the panel edge; the narrower grid width is
     * used for the two-column layout shown to party leaders.
     */
    private static final int PARTY_LOBBY_BUTTON_MARGIN_RIGHT = 14;
    private static final int PARTY_LOBBY_BUTTON_WIDTH = 92;
    private static final int PARTY_LOBBY_GRID_BUTTON_WIDTH = 82;
    /**
     * Screen restored by every Back button and handed on to each replacement instance.
     */
    private final Screen parent;

    private Tab tab = Tab.FRIENDS;
    /**
     * Zero-based page into the current tab's combined list; each rebuild clamps it to the page
     * count.
     */
    private int page;
    /**
     * Set once a status request has gone out; replacement instances receive it as true so their
     * init sends no second request.
     */
    private boolean requestedOnOpen;

    /**
     * Kept so updatePagingButtons can set their active state after the rest of the layout is
     * built.
     */
    private Button previousButton;
    private Button nextButton;
    /**
     * Built but never added as widgets; render and mouseClicked drive them by hand while the
     * dialog is open, and both are null otherwise.
     */
    private Button modalYesButton;
    private Button modalNoButton;
    /**
     * Only set on the friends tab and null on the others, which keyPressed and submitFriendAdd
     * check before using it.
     */
    private AutoCompleteTextFieldWidget friendAddField;

    /**
     * Every button made through addUiButton in the current build, so the disband dialog can
     * deactivate them all at once.
     */
    private final List<Button> normalButtons = new ArrayList<>();
    /**
     * Ticks left before a queued status refresh; -1 means none is queued.
     */
    private int delayedRefreshTicks = -1;
    /**
     * While true the disband dialog owns drawing, clicks and keys.
     */
    private boolean clanDisbandConfirmOpen;

    /**
     * Starts on the friends tab at page 0 with no request sent yet, so the first init sends one.
     */
    public FriendsScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    /**
     * Used for replacement instances, which receive the tab, page and request flag of the screen
     * they replace.
     */
    private FriendsScreen(Screen parent, Tab tab, boolean requestedOnOpen, int page) {
        super(TITLE);
        this.parent = parent;
        this.tab = tab;
        this.requestedOnOpen = requestedOnOpen;
        this.page = page;
    }

    /**
     * Equals PANEL_WIDTH plus the 12-pixel margin that panelWidth leaves.
     */
    @Override
    protected int minimumGuiWidth() {
        return 476;
    }

    /**
     * Equals PANEL_HEIGHT plus the 12-pixel margin that panelHeight leaves.
     */
    @Override
    protected int minimumGuiHeight() {
        return 258;
    }

    /**
     * Called on first display and again on each resize. The flag makes only the first call send a
     * request, while every call rebuilds the widgets for the current size.
     */
    @Override
    protected void init() {
        super.init();
        if (!this.requestedOnOpen) {
            this.requestedOnOpen = true;
            this.request();
        }
        this.rebuildScreenWidgets();
    }

    /**
     * Counts down a refresh queued by runServerCommand. With 6 queued, the request goes out on the
     * sixth tick after the command, then the counter returns to -1 so it fires once. A second
     * command before then restarts the count at 6.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.delayedRefreshTicks < 0) {
            return;
        }
        this.delayedRefreshTicks--;
        if (this.delayedRefreshTicks == 0) {
            this.request();
            this.delayedRefreshTicks = -1;
        }
    }

    /**
     * Recreates every widget for the current tab and page. The y positions of rows here mirror
     * those used by render, so each action button lands on the row whose text it acts on.
     */
    private void rebuildScreenWidgets() {
        // The widgets of the last build go, or they would stay clickable under the new ones.
        this.clearWidgets();
        this.normalButtons.clear();
        // Keeps the page in range after a list shrinks: at page 2 with 6 friends and a page size
        // of 5 there are 2 pages, so page becomes 1. getPageCount is at least 1, so page does not
        // drop below 0.
        this.page = Math.min(this.page, this.getPageCount() - 1);

        int panelX = this.panelX();
        int panelY = this.panelY();
        int panelWidth = this.panelWidth();
        int panelHeight = this.panelHeight();

        // Each tab button is inactive for the tab already shown.
        this.addUiButton(Button.builder(Component.literal("Friends"), button -> this.switchTab(Tab.FRIENDS)).bounds(panelX + 12, panelY + 18, 86, 20).build()).active = this.tab != Tab.FRIENDS;
        this.addUiButton(Button.builder(Component.literal("Party"), button -> this.switchTab(Tab.PARTY)).bounds(panelX + 108, panelY + 18, 86, 20).build()).active = this.tab != Tab.PARTY;
        this.addUiButton(Button.builder(Component.literal("Clan"), button -> this.switchTab(Tab.CLAN)).bounds(panelX + 204, panelY + 18, 86, 20).build()).active = this.tab != Tab.CLAN;

        // The footer row sits 28 pixels above the panel bottom; the x positions below are shared
        // by the tab branches that use them.
        int footerY = panelY + panelHeight - 28;
        int footerPrevX = panelX + 12;
        int footerNextX = panelX + panelWidth - 32;
        // Cleared before the branches so tabs other than friends keep no stale field reference.
        this.friendAddField = null;
        int partyFooterActionX = panelX + 60;
        int partyFooterBackX = panelX + 184;
        int partyFooterRefreshX = panelX + panelWidth - 156;
        int clanFooterActionX = panelX + 60;
        int clanFooterActionWidth = 96;
        int clanFooterBackX = panelX + 184;
        int clanFooterRefreshX = panelX + panelWidth - 156;

        // Paging sends a fresh status request and rebuilds at once, so the new page's buttons
        // appear before the response arrives.
        this.previousButton = this.addUiButton(Button.builder(Component.literal("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.request();
            this.rebuildScreenWidgets();
        }).bounds(footerPrevX, footerY, 20, 20).build());
        this.nextButton = this.addUiButton(Button.builder(Component.literal(">"), button -> {
            this.page = Math.min(this.getPageCount() - 1, this.page + 1);
            this.request();
            this.rebuildScreenWidgets();
        }).bounds(footerNextX, footerY, 20, 20).build());

        if (this.tab == Tab.FRIENDS) {
            int friendsAddX = panelX + 48;
            int friendsFieldX = panelX + 108;
            int friendsBackX = panelX + 212;
            int friendsRefreshX = panelX + 320;
            this.addUiButton(Button.builder(Component.literal("Add"), button -> this.submitFriendAdd()).bounds(friendsAddX, footerY, 48, 20).build());
            // The suggestion source is a method reference, so names are read from the current tab
            // list each time the widget calls it.
            this.friendAddField = this.addRenderableWidget(new AutoCompleteTextFieldWidget(this.font, friendsFieldX, footerY, 92, 20, FriendsScreen::getOnlinePlayerNameSuggestions));
            // Typed names are capped at 16 characters.
            this.friendAddField.setMaxLength(16);
            this.friendAddField.setHint(Component.literal("username").withStyle(ChatFormatting.DARK_GRAY));
            this.addUiButton(Button.builder(Component.literal("Refresh"), button -> this.request()).bounds(friendsRefreshX, footerY, 96, 20).build());
            this.addUiButton(Button.builder(Component.translatable("gui.back"), button -> Minecraft.getInstance().setScreen(this.parent)).bounds(friendsBackX, footerY, 96, 20).build());

            // This is the same slice that render draws: with a page size of 5, page 1 covers
            // entries 5 to 9, and the last page may be shorter.
            List<FriendsStatusResponsePacket.Entry> entries = AddonClientData.getInstance().getFriendsStatus();
            int start = this.page * this.getPageSize();
            int end = Math.min(entries.size(), start + this.getPageSize());
            int rowY = panelY + 96;
            for (int i = start; i < end; i++) {
                FriendsStatusResponsePacket.Entry entry = entries.get(i);
                String username = entry.username();
                // username is captured per row, so each Invite and Join button sends the command
                // for its own friend. Each button's active state comes from that entry's canInvite
                // or canJoin flag.
                this.addUiButton(Button.builder(Component.literal("Invite"), button -> this.runServerCommand("fc p invite " + username)).bounds(panelX + this.actionInviteX(), rowY - 2, 44, 18).build()).active = entry.canInvite();
                this.addUiButton(Button.builder(Component.literal("Join"), button -> this.runServerCommand("fc f join " + username)).bounds(panelX + this.actionJoinX(), rowY - 2, 44, 18).build()).active = entry.canJoin();
                // Rows are 24 pixels apart, and the 18-pixel buttons sit 2 pixels above the y that
                // render uses for the row text.
                rowY += 24;
            }
        } else if (this.tab == Tab.PARTY) {
            // Leave Party is offered only while the party member list is not empty.
            if (!AddonClientData.getInstance().getPartyMembers().isEmpty()) {
                this.addUiButton(Button.builder(Component.literal("Leave Party"), button -> this.runServerCommand("fc p leave")).bounds(partyFooterActionX, footerY, 96, 20).build());
            }
            this.addUiButton(Button.builder(Component.literal("Refresh"), button -> this.request()).bounds(partyFooterRefreshX, footerY, 96, 20).build());
            this.addUiButton(Button.builder(Component.translatable("gui.back"), button -> Minecraft.getInstance().setScreen(this.parent)).bounds(partyFooterBackX, footerY, 96, 20).build());

            // Party invites and party members share one running contentIndex, so paging treats
            // them as one list. With a page size of 4, 3 invites and 5 members, page 0 holds the 3
            // invites and the first member, and page 1 holds the other four members.
            int pageStart = this.page * this.getPageSize();
            int pageEnd = pageStart + this.getPageSize();
            int contentIndex = 0;
            boolean hasPartyMembers = !AddonClientData.getInstance().getPartyMembers().isEmpty();
            // Lobby buttons show either for a player with no party, in one column of six, or for
            // the party leader, in a two-by-three grid placed higher up. Other members get none.
            if (!hasPartyMembers || AddonClientData.getInstance().isPartyLeader()) {
                if (hasPartyMembers) {
                    // With a 464-pixel panel the grid's right column starts at panelX + 368 and
                    // the left column at panelX + 276, leaving a 10-pixel gap.
                    int rightX = panelX + panelWidth - PARTY_LOBBY_BUTTON_MARGIN_RIGHT - PARTY_LOBBY_GRID_BUTTON_WIDTH;
                    int leftX = rightX - PARTY_LOBBY_GRID_BUTTON_WIDTH - 10;
                    int lobbyButtonY = panelY + 48;
                    this.addLobbyButton(leftX, lobbyButtonY, PARTY_LOBBY_GRID_BUTTON_WIDTH, "Random", "random");
                    this.addLobbyButton(rightX, lobbyButtonY, PARTY_LOBBY_GRID_BUTTON_WIDTH, "Domination", "dom");
                    this.addLobbyButton(leftX, lobbyButtonY + 22, PARTY_LOBBY_GRID_BUTTON_WIDTH, "FFA", "ffa");
                    this.addLobbyButton(rightX, lobbyButtonY + 22, PARTY_LOBBY_GRID_BUTTON_WIDTH, "TDM", "tdm");
                    this.addLobbyButton(leftX, lobbyButtonY + 44, PARTY_LOBBY_GRID_BUTTON_WIDTH, "Gun Game", "gg");
                    this.addLobbyButton(rightX, lobbyButtonY + 44, PARTY_LOBBY_GRID_BUTTON_WIDTH, "Infected", "inf");
                } else {
                    // With a 464-pixel panel the single column starts at panelX + 358, with rows
                    // 22 pixels apart.
                    int lobbyButtonX = panelX + panelWidth - PARTY_LOBBY_BUTTON_MARGIN_RIGHT - PARTY_LOBBY_BUTTON_WIDTH;
                    int lobbyButtonY = panelY + 72;
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY, "Random", "random");
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY + 22, "Domination", "dom");
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY + 44, "FFA", "ffa");
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY + 66, "TDM", "tdm");
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY + 88, "Gun Game", "gg");
                    this.addLobbyButton(lobbyButtonX, lobbyButtonY + 110, "Infected", "inf");
                }
            }
            // The y steps here must match render's: invites from panelY + 64, one 24-pixel row for
            // the empty-invites message, 8 pixels of gap, 16 for the Current party label and 16
            // for the table header. That lands on the first member row.
            int rowY = panelY + 64;
            for (FriendsStatusResponsePacket.PartyInviteEntry invite : AddonClientData.getInstance().getPartyInvites()) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    String username = invite.username();
                    this.addUiButton(Button.builder(Component.literal("Accept"), button -> this.runServerCommand("fc p accept " + username)).bounds(panelX + this.partyInviteAcceptX(), rowY - 2, 76, 18).build());
                    rowY += 24;
                }
                ++contentIndex;
            }
            if (AddonClientData.getInstance().getPartyInvites().isEmpty()) {
                rowY += 24;
            }
            rowY += 8;
            rowY += 16;
            rowY += 16;

            for (FriendsStatusResponsePacket.PartyMemberEntry member : AddonClientData.getInstance().getPartyMembers()) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    String username = member.username();
                    // Kick and Promote show only to the party leader and never on the viewer's own
                    // row.
                    if (AddonClientData.getInstance().isPartyLeader() && !member.self()) {
                        this.addUiButton(Button.builder(Component.literal("Kick"), button -> this.runServerCommand("fc p kick " + username)).bounds(panelX + this.actionInviteX(), rowY - 2, 44, 18).build());
                        this.addUiButton(Button.builder(Component.literal("Promote"), button -> this.runServerCommand("fc p promote " + username)).bounds(panelX + this.actionPromoteX(), rowY - 2, 56, 18).build());
                    }
                    rowY += 24;
                }
                ++contentIndex;
            }
        } else {
            this.addUiButton(Button.builder(Component.literal("Refresh"), button -> this.request()).bounds(clanFooterRefreshX, footerY, 96, 20).build());
            this.addUiButton(Button.builder(Component.translatable("gui.back"), button -> Minecraft.getInstance().setScreen(this.parent)).bounds(clanFooterBackX, footerY, 96, 20).build());

            // Clan actions appear only when a clan name is set; the leader gets Rename and
            // Disband, and anyone else gets Leave Clan.
            if (!AddonClientData.getInstance().getClanName().isBlank()) {
                if (AddonClientData.getInstance().isClanLeader()) {
                    // Opens ClanRenameScreen, passing this screen and the current clan name.
                    this.addUiButton(Button.builder(Component.literal("Rename"), button -> Minecraft.getInstance().setScreen(new ClanRenameScreen(this, AddonClientData.getInstance().getClanName()))).bounds(panelX + panelWidth - 104, panelY + 46, 82, 18).build());
                    // Disband only opens the confirmation dialog; the disband command is sent from
                    // its Yes button.
                    this.addUiButton(Button.builder(Component.literal("Disband"), button -> {
                        this.openClanDisbandConfirm();
                    }).bounds(clanFooterActionX, footerY, clanFooterActionWidth, 20).build());
                } else {
                    this.addUiButton(Button.builder(Component.literal("Leave Clan"), button -> this.runServerCommand("fc clan leave")).bounds(clanFooterActionX, footerY, clanFooterActionWidth, 20).build());
                }
            }

            int pageStart = this.page * this.getPageSize();
            int pageEnd = pageStart + this.getPageSize();
            int contentIndex = 0;
            int rowY = panelY + 64;
            List<FriendsStatusResponsePacket.ClanInviteEntry> clanInvites = AddonClientData.getInstance().getClanInvites();
            for (FriendsStatusResponsePacket.ClanInviteEntry invite : clanInvites) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    // The accept command names the clan from the invite rather than a player.
                    this.addUiButton(Button.builder(Component.literal("Accept"), button -> this.runServerCommand("fc clan accept " + invite.clanName())).bounds(panelX + this.actionWideX(), rowY - 2, 76, 18).build());
                    rowY += 24;
                }
                ++contentIndex;
            }
            // contentIndex equals the invite count here, so 0 means there are no invites and the
            // row that render uses for "No pending clan invites." is reserved.
            if (contentIndex == 0) {
                rowY += 24;
            }
            rowY += 8;
            rowY += 16;
            rowY += 16;
            // rowY now matches the y of render's table header; members start one 16-pixel header
            // row below it.
            int memberRowY = rowY + 16;
            // Uses the same leader-first ordering as render and getPageCount, so each button lines
            // up with the member drawn on that row.
            for (FriendsStatusResponsePacket.ClanMemberEntry member : this.getOrderedClanMembers()) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    String username = member.username();
                    // Leaders and moderators may kick any other member who is not the leader; only
                    // the leader gets Promote, on any row but their own.
                    if ((AddonClientData.getInstance().isClanLeader() || AddonClientData.getInstance().isClanModerator()) && !member.self() && !member.leader()) {
                        this.addUiButton(Button.builder(Component.literal("Kick"), button -> this.runServerCommand("fc clan kick " + username)).bounds(panelX + this.actionInviteX(), memberRowY - 2, 44, 18).build());
                    }
                    if (AddonClientData.getInstance().isClanLeader() && !member.self()) {
                        this.addUiButton(Button.builder(Component.literal("Promote"), button -> this.runServerCommand("fc clan promote " + username)).bounds(panelX + this.actionPromoteX(), memberRowY - 2, 56, 18).build());
                    }
                    memberRowY += 24;
                }
                ++contentIndex;
            }
        }
        // Built after all other buttons so that an open dialog can deactivate them.
        this.rebuildClanDisbandModal(panelX, panelY);
        this.updatePagingButtons();
    }

    /**
     * Registers the button as a widget and in normalButtons, and returns it so callers can set
     * active in the same expression.
     */
    private Button addUiButton(Button button) {
        this.normalButtons.add(button);
        return this.addRenderableWidget(button);
    }

    /**
     * Resets both dialog buttons to null. While the dialog is open it deactivates every normal
     * button and builds Yes and No at positions that must match renderClanDisbandModal. With a 464
     * by 246 panel the 248 by 96 dialog sits at panelX + 108, panelY + 83, so Yes is at panelX +
     * 128 and No at panelX + 240, both at panelY + 141.
     */
    private void rebuildClanDisbandModal(int panelX, int panelY) {
        this.modalYesButton = null;
        this.modalNoButton = null;
        if (!this.clanDisbandConfirmOpen) {
            return;
        }
        for (Button button : this.normalButtons) {
            button.active = false;
        }
        int dialogWidth = 248;
        int dialogHeight = 96;
        int dialogX = panelX + this.panelWidth() / 2 - dialogWidth / 2;
        int dialogY = panelY + this.panelHeight() / 2 - dialogHeight / 2 + 8;
        // Yes clears the flag before rebuilding so the rebuild leaves the normal buttons active;
        // the disband command also queues a status refresh.
        this.modalYesButton = Button.builder(Component.literal("Yes"), button -> {
            this.clanDisbandConfirmOpen = false;
            this.runServerCommand("fc clan disband");
            this.rebuildScreenWidgets();
        }).bounds(dialogX + 20, dialogY + dialogHeight - 38, 96, 20).build();
        this.modalNoButton = Button.builder(Component.literal("No"), button -> {
            this.clanDisbandConfirmOpen = false;
            this.rebuildScreenWidgets();
        }).bounds(dialogX + dialogWidth - 116, dialogY + dialogHeight - 38, 96, 20).build();
    }

    /**
     * Replaces this screen with a new instance, keeping the tab and clamping the page to the new
     * page count. Passing true for the request flag stops the new screen's init from sending
     * another request, which would otherwise answer every response with a new request.
     */
    public void onFriendsStatusUpdated() {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.setScreen(new FriendsScreen(this.parent, this.tab, true, Math.min(this.page, this.getPageCount() - 1)));
        }
    }

    /**
     * Draws the panel, then the widgets, then the current tab's text. The early returns for
     * loading, no friends, no party or no clan stop after the relevant message, so no table
     * follows it.
     */
    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // While the dialog is open only the background and the dialog are drawn; skipping
        // super.render keeps the normal widgets off screen.
        if (this.clanDisbandConfirmOpen) {
            this.renderBackground(context, mouseX, mouseY, delta);
            int panelX = this.panelX();
            int panelY = this.panelY();
            this.renderClanDisbandModal(context, mouseX, mouseY, delta, panelX, panelY);
            return;
        }

        this.renderBackground(context, mouseX, mouseY, delta);
        int panelX = this.panelX();
        int panelY = this.panelY();
        int panelWidth = this.panelWidth();
        int panelHeight = this.panelHeight();
        // Panel body first, then one-pixel edges inset by one pixel, with top and left in one
        // color and bottom and right in another. Last comes the content area, 10 pixels in from
        // the sides and running from 44 below the top to 40 above the bottom.
        context.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xDD12161E);
        context.fill(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 2, 0xFF657188);
        context.fill(panelX + 1, panelY + panelHeight - 2, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF0A0D12);
        context.fill(panelX + 1, panelY + 1, panelX + 2, panelY + panelHeight - 1, 0xFF657188);
        context.fill(panelX + panelWidth - 2, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF0A0D12);
        context.fill(panelX + 10, panelY + 44, panelX + panelWidth - 10, panelY + panelHeight - 40, 0x661A2230);

        // Widgets are drawn before the text, so every label below is drawn over them.
        super.render(context, mouseX, mouseY, delta);
        this.drawText(TITLE, this.width / 2, panelY + 8, true);

        if (this.tab == Tab.FRIENDS) {
            this.drawText(Component.literal("Use /fc f add <player> to add friends.").withStyle(ChatFormatting.GRAY), panelX + 20, panelY + 48, false, false);
            this.drawText(Component.literal("Player").withStyle(ChatFormatting.GOLD), panelX + 20, panelY + 78, false, false);
            this.drawText(Component.literal("Status").withStyle(ChatFormatting.GOLD), panelX + this.friendsStatusX(), panelY + 78, false, false);
            this.drawText(Component.literal("Match").withStyle(ChatFormatting.GOLD), panelX + this.friendsMatchX(), panelY + 78, false, false);
            this.drawText(Component.literal("Actions").withStyle(ChatFormatting.GOLD), panelX + this.actionsHeaderX(), panelY + 78, true, false);

            List<FriendsStatusResponsePacket.Entry> entries = AddonClientData.getInstance().getFriendsStatus();
            // The loading message shows only while the list is empty; during a refresh the
            // previous rows stay on screen.
            if (AddonClientData.getInstance().isFriendsStatusLoading() && entries.isEmpty()) {
                this.drawText(Component.literal("Loading friends...").withStyle(ChatFormatting.GRAY), this.width / 2, panelY + 120, true);
                return;
            }
            if (entries.isEmpty()) {
                this.drawText(Component.literal("No friends yet.").withStyle(ChatFormatting.GRAY), this.width / 2, panelY + 120, true);
                return;
            }

            int start = this.page * this.getPageSize();
            int end = Math.min(entries.size(), start + this.getPageSize());
            int rowY = panelY + 96;
            for (int i = start; i < end; i++) {
                FriendsStatusResponsePacket.Entry entry = entries.get(i);
                this.drawFriendIdentity(context, entry, panelX + 20, rowY - 2);
                // An online friend shows "In Party" when in the viewer's party and "Online"
                // otherwise.
                this.drawText(Component.literal(entry.online() ? (entry.inYourParty() ? "In Party" : "Online") : "Offline"), panelX + this.friendsStatusX(), rowY, false, false);
                // formatMatchLabel cuts the label to at most 10 characters, and clampLabel then
                // keeps it within the 56-pixel column.
                this.drawText(this.clampLabel(Component.literal(this.formatMatchLabel(entry)), FRIENDS_MATCH_MAX_WIDTH), panelX + this.friendsMatchX(), rowY, false, false);
                rowY += 24;
            }
        } else if (this.tab == Tab.PARTY) {
            this.drawText(Component.literal("Party invites").withStyle(ChatFormatting.GOLD), panelX + 20, panelY + 48, false, false);
            int pageStart = this.page * this.getPageSize();
            int pageEnd = pageStart + this.getPageSize();
            int contentIndex = 0;
            int rowY = panelY + 64;
            List<FriendsStatusResponsePacket.PartyInviteEntry> invites = AddonClientData.getInstance().getPartyInvites();
            // An empty invite list still takes one 24-pixel row for its message, which the rebuild
            // reserves in the same way.
            if (invites.isEmpty()) {
                this.drawText(Component.literal("No pending party invites.").withStyle(ChatFormatting.GRAY), panelX + 20, rowY, false, false);
                rowY += 24;
            } else {
                for (FriendsStatusResponsePacket.PartyInviteEntry invite : invites) {
                    if (contentIndex >= pageStart && contentIndex < pageEnd) {
                        this.drawPartyInviteIdentity(context, invite, panelX + 20, rowY - 2);
                        rowY += 24;
                    }
                    ++contentIndex;
                }
            }

            rowY += 8;
            this.drawText(Component.literal("Current party").withStyle(ChatFormatting.YELLOW), panelX + 20, rowY, false, false);
            rowY += 16;

            List<FriendsStatusResponsePacket.PartyMemberEntry> members = AddonClientData.getInstance().getPartyMembers();
            // Stops here when not in a party, after the invite list and the Current party heading
            // have been drawn.
            if (members.isEmpty()) {
                this.drawText(Component.literal("You are not in a party.").withStyle(ChatFormatting.GRAY), panelX + 20, rowY, false, false);
                return;
            }

            this.drawText(Component.literal("Player").withStyle(ChatFormatting.GOLD), panelX + 20, rowY, false, false);
            this.drawText(Component.literal("Status").withStyle(ChatFormatting.GOLD), panelX + this.clanStatusX(), rowY, false, false);
            this.drawText(Component.literal("Match").withStyle(ChatFormatting.GOLD), panelX + this.clanMatchX(), rowY, false, false);
            // The Actions header appears only for the party leader, the only viewer who gets Kick
            // and Promote buttons.
            if (AddonClientData.getInstance().isPartyLeader()) {
                this.drawText(Component.literal("Actions").withStyle(ChatFormatting.GOLD), panelX + this.actionsHeaderX(), rowY, true, false);
            }
            rowY += 16;
            for (FriendsStatusResponsePacket.PartyMemberEntry member : members) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    this.drawPartyMemberIdentity(context, member, panelX + 20, rowY - 3);
                    // Online members in a match show "In Match"; the clan table uses "Match" for
                    // the same case.
                    String status = member.online() ? (member.inMatch() ? "In Match" : "Online") : "Offline";
                    this.drawText(Component.literal(status), panelX + this.clanStatusX(), rowY, false, false);
                    this.drawText(this.clampLabel(Component.literal(this.formatMatchLabel(member.inMatch(), member.matchLabel())), CLAN_MATCH_MAX_WIDTH), panelX + this.clanMatchX(), rowY, false, false);
                    rowY += 24;
                }
                ++contentIndex;
            }
        } else {
            this.drawText(Component.literal("Clan invites").withStyle(ChatFormatting.GOLD), panelX + 20, panelY + 48, false, false);
            int pageStart = this.page * this.getPageSize();
            int pageEnd = pageStart + this.getPageSize();
            int contentIndex = 0;
            int rowY = panelY + 64;
            List<FriendsStatusResponsePacket.ClanInviteEntry> clanInvites = AddonClientData.getInstance().getClanInvites();
            if (clanInvites.isEmpty()) {
                this.drawText(Component.literal("No pending clan invites.").withStyle(ChatFormatting.GRAY), panelX + 20, rowY, false, false);
                rowY += 24;
            } else {
                for (FriendsStatusResponsePacket.ClanInviteEntry invite : clanInvites) {
                    if (contentIndex >= pageStart && contentIndex < pageEnd) {
                        this.drawClanInviteIdentity(context, invite, panelX + 20, rowY - 2);
                        rowY += 24;
                    }
                    ++contentIndex;
                }
            }

            rowY += 8;
            String clanName = AddonClientData.getInstance().getClanName();
            // Formatting codes are stripped so that a name made only of codes counts as blank and
            // gets the no-clan texts.
            String visibleClanName = ClanStore.stripFormattingCodes(clanName);
            // The help line depends on role: no visible clan name suggests creating a clan or
            // accepting an invite, leader and moderator get the same invite hint, and other
            // members are told to ask.
            String clanHelp = visibleClanName.isBlank() ? "Use /fc clan create <tag> or accept an invite." : (AddonClientData.getInstance().isClanLeader() ? "Use /fc clan invite <player> to add members." : (AddonClientData.getInstance().isClanModerator() ? "Use /fc clan invite <player> to add members." : "Ask your clan leader or moderator to invite more members."));
            this.drawText(Component.literal(clanHelp).withStyle(ChatFormatting.GRAY), panelX + 20, rowY, false, false);
            rowY += 16;
            this.drawText(Component.literal(visibleClanName.isBlank() ? "Current clan" : "Clan: " + visibleClanName).withStyle(ChatFormatting.YELLOW), panelX + 20, rowY, false, false);
            // Clan XP sits at fixed y offsets beside the invite list; negative values show as 0,
            // and the rest use comma grouping.
            this.drawText(Component.literal("Clan XP").withStyle(ChatFormatting.GOLD), panelX + this.clanXpX(), panelY + 58, false, false);
            this.drawText(Component.literal(INTEGER_FORMAT.format(Math.max(0, AddonClientData.getInstance().getClanXp()))).withStyle(ChatFormatting.GREEN), panelX + this.clanXpX(), panelY + 76, false, false);
            rowY += 16;

            List<FriendsStatusResponsePacket.ClanMemberEntry> clanMembers = this.getOrderedClanMembers();
            if (clanMembers.isEmpty()) {
                this.drawText(Component.literal("You are not in a clan.").withStyle(ChatFormatting.GRAY), panelX + 20, rowY, false, false);
                return;
            }

            this.drawText(Component.literal("Player").withStyle(ChatFormatting.GOLD), panelX + 20, rowY, false, false);
            this.drawText(Component.literal("Status").withStyle(ChatFormatting.GOLD), panelX + this.clanStatusX(), rowY, false, false);
            this.drawText(Component.literal("Match").withStyle(ChatFormatting.GOLD), panelX + this.clanMatchX(), rowY, false, false);
            // The Actions header shows for leaders and moderators, who are the viewers that can
            // get Kick buttons.
            if (AddonClientData.getInstance().isClanLeader() || AddonClientData.getInstance().isClanModerator()) {
                this.drawText(Component.literal("Actions").withStyle(ChatFormatting.GOLD), panelX + this.actionsHeaderX(), rowY, true, false);
            }
            rowY += 16;
            for (FriendsStatusResponsePacket.ClanMemberEntry member : clanMembers) {
                if (contentIndex >= pageStart && contentIndex < pageEnd) {
                    this.drawClanMemberIdentity(context, member, panelX + 20, rowY - 3);
                    String status = member.online() ? (member.inMatch() ? "Match" : "Online") : "Offline";
                    this.drawText(Component.literal(status), panelX + this.clanStatusX(), rowY, false, false);
                    this.drawText(this.clampLabel(Component.literal(this.formatMatchLabel(member.inMatch(), member.matchLabel())), CLAN_MATCH_MAX_WIDTH), panelX + this.clanMatchX(), rowY, false, false);
                    rowY += 24;
                }
                ++contentIndex;
            }
        }
    }

    /**
     * Dims the whole screen, then draws the dialog with the same edge scheme as the panel and its
     * two lines of text. The dialog geometry repeats rebuildClanDisbandModal's, which set the
     * button bounds.
     */
    private void renderClanDisbandModal(GuiGraphics context, int mouseX, int mouseY, float delta, int panelX, int panelY) {
        if (!this.clanDisbandConfirmOpen) {
            return;
        }
        int dialogWidth = 248;
        int dialogHeight = 96;
        int dialogX = panelX + this.panelWidth() / 2 - dialogWidth / 2;
        int dialogY = panelY + this.panelHeight() / 2 - dialogHeight / 2 + 8;
        int yesX = dialogX + 20;
        int noX = dialogX + dialogWidth - 116;
        int buttonsY = dialogY + dialogHeight - 38;
        context.fill(0, 0, this.width, this.height, 0xCC0B0E14);
        context.fill(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xEE12161E);
        context.fill(dialogX + 1, dialogY + 1, dialogX + dialogWidth - 1, dialogY + 2, 0xFF657188);
        context.fill(dialogX + 1, dialogY + dialogHeight - 2, dialogX + dialogWidth - 1, dialogY + dialogHeight - 1, 0xFF0A0D12);
        context.fill(dialogX + 1, dialogY + 1, dialogX + 2, dialogY + dialogHeight - 1, 0xFF657188);
        context.fill(dialogX + dialogWidth - 2, dialogY + 1, dialogX + dialogWidth - 1, dialogY + dialogHeight - 1, 0xFF0A0D12);
        context.drawCenteredString(this.font, Component.literal("Disband clan?").withStyle(ChatFormatting.RED), dialogX + dialogWidth / 2, dialogY + 16, 0xFFFFFFFF);
        context.drawCenteredString(this.font, Component.literal("This cannot be undone.").withStyle(ChatFormatting.GRAY), dialogX + dialogWidth / 2, dialogY + 34, 0xFFFFFFFF);
        // The dialog buttons are not registered widgets, so they are rendered by hand here.
        if (this.modalYesButton != null) {
            this.modalYesButton.render(context, mouseX, mouseY, delta);
        }
        if (this.modalNoButton != null) {
            this.modalNoButton.render(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Marks the cached status as loading before sending the request, which lets the friends tab
     * show its loading line while it has no rows.
     */
    private void request() {
        AddonClientData.getInstance().markFriendsStatusLoading();
        PacketDistributor.sendToServer(new FriendsStatusRequestPacket());
    }

    /**
     * While the dialog is open, clicks go only to Yes and No, and every other click is consumed so
     * nothing underneath reacts.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.clanDisbandConfirmOpen) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (this.modalYesButton != null && this.modalYesButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (this.modalNoButton != null && this.modalNoButton.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Keep modal interaction focused on the confirmation controls only.
        return true;
    }

    /**
     * With the dialog open, key code 256 closes it and rebuilds, and every other key is refused
     * without reaching the widgets. Otherwise, key codes 257 and 335 submit the add field when it
     * has focus on the friends tab, and every other key goes to the base screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.clanDisbandConfirmOpen) {
            if (keyCode == 256) {
                this.clanDisbandConfirmOpen = false;
                this.rebuildScreenWidgets();
                return true;
            }
            return false;
        }
        if (this.tab == Tab.FRIENDS && this.friendAddField != null && this.friendAddField.isFocused() && (keyCode == 257 || keyCode == 335)) {
            this.submitFriendAdd();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * The rebuild is what deactivates the normal buttons and creates Yes and No.
     */
    private void openClanDisbandConfirm() {
        this.clanDisbandConfirmOpen = true;
        this.rebuildScreenWidgets();
    }

    /**
     * Sends the text as a command, without a leading slash, and queues a refresh 6 ticks later.
     * With no player or no connection nothing is sent and no refresh is queued.
     */
    private void runServerCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.connection == null) {
            return;
        }
        client.player.connection.sendCommand(command);
        this.delayedRefreshTicks = 6;
    }

    /**
     * Trims the typed name, ignores empty input, sends the add command and clears the field, so "
     * abc " is sent as "abc".
     */
    private void submitFriendAdd() {
        if (this.friendAddField == null) {
            return;
        }
        String username = this.friendAddField.getValue().trim();
        if (username.isEmpty()) {
            return;
        }
        this.runServerCommand("fc f add " + username);
        this.friendAddField.setValue("");
    }

    /**
     * Uses the full single-column width.
     */
    private void addLobbyButton(int x, int y, String label, String mode) {
        this.addLobbyButton(x, y, PARTY_LOBBY_BUTTON_WIDTH, label, mode);
    }

    /**
     * mode becomes the last word of the lobby command, so the Domination button sends "fc lobby
     * dom".
     */
    private void addLobbyButton(int x, int y, int width, String label, String mode) {
        this.addUiButton(Button.builder(Component.literal(label), button -> this.runServerCommand("fc lobby " + mode)).bounds(x, y, width, 18).build());
    }

    /**
     * Collects tab-list names for the add field. Profiles that are null or have blank names are
     * dropped, duplicates are removed, and the rest are sorted without regard to case. With no
     * connection the list is empty.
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
     * Counts the entries of the current tab, adding invites and members on party and clan, and
     * divides by the page size rounding up, so 11 friends at 5 per page give 3 pages. An empty tab
     * still reports 1 page.
     */
    private int getPageCount() {
        int entryCount = switch (this.tab) {
            case FRIENDS -> AddonClientData.getInstance().getFriendsStatus().size();
            case PARTY -> AddonClientData.getInstance().getPartyInvites().size() + AddonClientData.getInstance().getPartyMembers().size();
            case CLAN -> AddonClientData.getInstance().getClanInvites().size() + this.getOrderedClanMembers().size();
        };
        return Math.max(1, (int) Math.ceil((double) entryCount / this.getPageSize()));
    }

    /**
     * Rows that fit below 124 pixels of headers and footer: a 246-pixel panel gives 5 and a
     * 220-pixel panel gives 4. Friends keeps that within 3 to 7. Party sets one row aside for the
     * invite area and stays within 2 to 5, giving 4 or 3, while clan uses its own count.
     */
    private int getPageSize() {
        int availableRows = Math.max(3, (this.panelHeight() - 124) / 24);
        return switch (this.tab) {
            case FRIENDS -> Math.max(3, Math.min(7, availableRows));
            case PARTY -> Math.max(2, Math.min(5, availableRows - 1));
            case CLAN -> this.clanPageSize();
        };
    }

    /**
     * Subtracts the fixed clan layout from the panel height above the 28-pixel footer: 64 down to
     * the first row, one row for the empty-invites message when there are none, then 8 + 16 + 16 +
     * 16. A 246-pixel panel with no invites has 74 pixels left, giving 3 rows; a 220-pixel one has
     * 48, giving 2. The result is always 2 or 3.
     */
    private int clanPageSize() {
        int rowStart = 64;
        int inviteBlockRows = AddonClientData.getInstance().getClanInvites().isEmpty() ? 1 : 0;
        int staticHeight = rowStart + inviteBlockRows * 24 + 8 + 16 + 16 + 16;
        int availableHeight = this.panelHeight() - 28 - staticHeight;
        int visibleRows = Math.max(2, availableHeight / 24);
        return Math.min(3, visibleRows);
    }

    /**
     * Preferred 464 pixels, narrowed to leave 6 pixels on each side but never under 400, so a
     * 440-wide screen gets 428.
     */
    private int panelWidth() {
        return Math.max(400, Math.min(PANEL_WIDTH, this.width - 12));
    }

    /**
     * Preferred 246 pixels, narrowed to leave 6 pixels above and below but never under 220, so a
     * 240-high screen gets 228.
     */
    private int panelHeight() {
        return Math.max(220, Math.min(PANEL_HEIGHT, this.height - 12));
    }

    /**
     * Centers the panel horizontally.
     */
    private int panelX() {
        return (this.width - this.panelWidth()) / 2;
    }

    /**
     * Centers the panel vertically but keeps it at least 6 pixels from the top.
     */
    private int panelY() {
        return Math.max(6, (this.height - this.panelHeight()) / 2);
    }

    /**
     * Shifts the column left on narrow panels: 220 on a 464 panel and 186 on a 400 panel.
     */
    private int friendsStatusX() {
        return Math.min(FRIENDS_STATUS_X, this.panelWidth() - 214);
    }

    /**
     * 280 on a 464 panel and 246 on a 400 panel.
     */
    private int friendsMatchX() {
        return Math.min(FRIENDS_MATCH_X, this.panelWidth() - 154);
    }

    /**
     * 240 on a 464 panel and 206 on a 400 panel.
     */
    private int clanStatusX() {
        return Math.min(CLAN_STATUS_X, this.panelWidth() - 194);
    }

    /**
     * 300 on a 464 panel and 266 on a 400 panel.
     */
    private int clanMatchX() {
        return Math.min(CLAN_MATCH_X, this.panelWidth() - 134);
    }

    /**
     * 286 on a 464 panel and 250 on a 400 panel.
     */
    private int clanXpX() {
        return Math.min(286, this.panelWidth() - 150);
    }

    /**
     * Action buttons are placed from the panel's right edge: on a 464 panel Invite and Kick span
     * 350 to 394, Join spans 398 to 442 and Promote spans 402 to 458.
     */
    private int actionInviteX() {
        return this.panelWidth() - 114;
    }

    private int actionJoinX() {
        return this.panelWidth() - 66;
    }

    private int actionPromoteX() {
        return this.panelWidth() - 62;
    }

    /**
     * On a 464 panel the 76-wide clan Accept button spans 372 to 448.
     */
    private int actionWideX() {
        return this.panelWidth() - 92;
    }

    /**
     * panelWidth is at least 400, so the second term is at least 288 and this returns 220.
     */
    private int partyInviteAcceptX() {
        return Math.min(PARTY_INVITE_ACCEPT_X, this.panelWidth() - 112);
    }

    /**
     * The Actions header is drawn centered on this x, 34 pixels in from the right edge.
     */
    private int actionsHeaderX() {
        return this.panelWidth() - 34;
    }

    /**
     * Previous is active past page 0, and Next is active while another page exists: at page 1 of 3
     * both are active, and at page 2 only Previous is.
     */
    private void updatePagingButtons() {
        if (this.previousButton == null || this.nextButton == null) {
            return;
        }
        int pageCount = this.getPageCount();
        this.previousButton.active = this.page > 0;
        this.nextButton.active = this.page + 1 < pageCount;
    }

    /**
     * Sorts a copy, so the stored list keeps its order. The leader comes first, then the viewer's
     * own row, then moderators, then everyone else, each group by name ignoring case. A viewer who
     * is the leader stays first, and a viewer who is a moderator sorts ahead of the other
     * moderators.
     */
    private List<FriendsStatusResponsePacket.ClanMemberEntry> getOrderedClanMembers() {
        ArrayList<FriendsStatusResponsePacket.ClanMemberEntry> members = new ArrayList<>(AddonClientData.getInstance().getClanMembers());
        members.sort(Comparator
                .comparingInt((FriendsStatusResponsePacket.ClanMemberEntry entry) -> entry.leader() ? 0 : (entry.self() ? 1 : (entry.moderator() ? 2 : 3)))
                .thenComparing(FriendsStatusResponsePacket.ClanMemberEntry::username, String.CASE_INSENSITIVE_ORDER));
        return members;
    }

    /**
     * Lays out a 14-pixel head, a rank icon 18 pixels in and the name 32 pixels in. Friend
     * prefixes keep their formatting codes.
     */
    private void drawFriendIdentity(GuiGraphics context, FriendsStatusResponsePacket.Entry entry, int x, int y) {
        this.drawFriendHead(context, entry, x, y);
        this.drawRankIcon(context, entry.rankTexture(), x + 18, y + 3);
        context.drawString(this.font, this.buildIdentityLabel(entry.prefix(), entry.username(), "", true, NAME_TEXT_MAX_WIDTH), x + 32, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * Uses the skin of the tab-list entry with the friend's UUID. With no connection, or a player
     * missing from the tab list, it draws a player-head item instead, shifted 1 pixel up and left
     * to center the 16-pixel item over the 14-pixel face.
     */
    private void drawFriendHead(GuiGraphics context, FriendsStatusResponsePacket.Entry entry, int x, int y) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null) {
            PlayerInfo playerListEntry = client.getConnection().getPlayerInfo(entry.uuid());
            if (playerListEntry != null) {
                PlayerFaceRenderer.draw(context, playerListEntry.getSkin().texture(), x, y, 14);
                return;
            }
        }
        context.renderItem(FALLBACK_HEAD, x - 1, y - 1);
    }

    /**
     * The prefix is reduced to its last bracketed tag without formatting, and the party leader
     * gets a " [Leader]" suffix.
     */
    private void drawPartyMemberIdentity(GuiGraphics context, FriendsStatusResponsePacket.PartyMemberEntry entry, int x, int y) {
        this.drawProfileHead(context, entry.uuid(), x, y);
        this.drawRankIcon(context, entry.rankTexture(), x + 18, y + 3);
        context.drawString(this.font, this.buildIdentityLabel(this.extractPartyPrefix(entry.prefix()), entry.username(), entry.leader() ? " [Leader]" : "", false, NAME_TEXT_MAX_WIDTH), x + 32, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * Invite rows always carry the " [Leader]" suffix.
     */
    private void drawPartyInviteIdentity(GuiGraphics context, FriendsStatusResponsePacket.PartyInviteEntry entry, int x, int y) {
        this.drawProfileHead(context, entry.uuid(), x, y);
        this.drawRankIcon(context, entry.rankTexture(), x + 18, y + 3);
        context.drawString(this.font, this.buildIdentityLabel(this.extractPartyPrefix(entry.prefix()), entry.username(), " [Leader]", false, NAME_TEXT_MAX_WIDTH), x + 32, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * The suffix is " [Leader]" for the leader, " [Mod]" for moderators and nothing for others.
     */
    private void drawClanMemberIdentity(GuiGraphics context, FriendsStatusResponsePacket.ClanMemberEntry entry, int x, int y) {
        this.drawProfileHead(context, entry.uuid(), x, y);
        this.drawRankIcon(context, entry.rankTexture(), x + 18, y + 3);
        context.drawString(this.font, this.buildIdentityLabel(this.extractPartyPrefix(entry.prefix()), entry.username(), entry.leader() ? " [Leader]" : (entry.moderator() ? " [Mod]" : ""), false, NAME_TEXT_MAX_WIDTH), x + 32, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * Shows the head and rank of the inviting leader, with the whole clan label clipped to the
     * name width.
     */
    private void drawClanInviteIdentity(GuiGraphics context, FriendsStatusResponsePacket.ClanInviteEntry entry, int x, int y) {
        this.drawProfileHead(context, entry.leaderUuid(), x, y);
        this.drawRankIcon(context, entry.rankTexture(), x + 18, y + 3);
        context.drawString(this.font, this.clampLabel(this.buildClanInviteLabel(entry.prefix(), entry.clanName(), entry.leaderUsername()), NAME_TEXT_MAX_WIDTH), x + 32, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * Same head lookup as drawFriendHead, keyed by a bare UUID.
     */
    private void drawProfileHead(GuiGraphics context, UUID uuid, int x, int y) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() != null) {
            PlayerInfo playerListEntry = client.getConnection().getPlayerInfo(uuid);
            if (playerListEntry != null) {
                PlayerFaceRenderer.draw(context, playerListEntry.getSkin().texture(), x, y, 14);
                return;
            }
        }
        context.renderItem(FALLBACK_HEAD, x - 1, y - 1);
    }

    /**
     * Blits a 10 by 10 image at the path textures/misc/ranks/ plus the rank name plus .png; a null
     * or blank name draws nothing.
     */
    private void drawRankIcon(GuiGraphics context, String rankTexture, int x, int y) {
        if (rankTexture == null || rankTexture.isBlank()) {
            return;
        }
        context.blit(iq.d("textures/misc/ranks/" + rankTexture + ".png"), x, y, 0.0f, 0.0f, 10, 10, 10, 10);
    }

    /**
     * Adds the separating space only when the parsed prefix has visible text.
     */
    private Component buildPlayerLabel(String prefix, String username) {
        MutableComponent label = this.parseLegacyCodes(prefix);
        if (!label.getString().isEmpty()) {
            label.append(Component.literal(" "));
        }
        label.append(Component.literal(username));
        return label;
    }

    private String formatMatchLabel(FriendsStatusResponsePacket.Entry entry) {
        return this.formatMatchLabel(entry.inMatch(), entry.matchLabel());
    }

    /**
     * Returns "-" outside a match and "match" for a blank label. Otherwise it keeps the part
     * before " - " and cuts it to 10 characters, so "Domination - Map" gives "Domination" and
     * "Infected Outpost" gives "Infected O".
     */
    private String formatMatchLabel(boolean inMatch, String matchLabel) {
        if (!inMatch) {
            return "-";
        }
        String match = matchLabel == null ? "" : matchLabel.trim();
        if (match.isEmpty()) {
            return "match";
        }
        int separator = match.indexOf(" - ");
        if (separator > 0) {
            match = match.substring(0, separator).trim();
        }
        if (match.length() <= 10) {
            return match;
        }
        return match.substring(0, 10);
    }

    /**
     * Same shape as buildPlayerLabel, using only the last bracketed tag of the prefix and adding "
     * [Leader]" for the leader.
     */
    private Component buildPartyLabel(String prefix, String username, boolean leader, boolean self) {
        MutableComponent label = this.parseLegacyCodes(this.extractPartyPrefix(prefix));
        if (!label.getString().isEmpty()) {
            label.append(Component.literal(" "));
        }
        label.append(Component.literal(username));
        if (leader) {
            label.append(Component.literal(" [Leader]"));
        }
        return label;
    }

    /**
     * Strips the formatting codes, then keeps the last bracketed tag: "[VIP] [ABC]" gives "[ABC]".
     * A prefix without a '[' followed by a later ']' gives an empty string.
     */
    private String extractPartyPrefix(String prefix) {
        String visible = ClanStore.stripFormattingCodes(prefix).trim();
        if (visible.isBlank()) {
            return "";
        }

        int open = visible.lastIndexOf('[');
        // Without a '[' open is -1, and the check below fails whatever close is.
        int close = visible.indexOf(']', open);
        if (open >= 0 && close > open) {
            return visible.substring(open, close + 1);
        }
        return "";
    }

    /**
     * Builds the formatted prefix, the clan name, then " <- " and the leader's name, as in "ABC <-
     * xyz".
     */
    private Component buildClanInviteLabel(String prefix, String clanName, String leaderUsername) {
        MutableComponent label = this.parseLegacyCodes(prefix);
        if (!label.getString().isEmpty()) {
            label.append(Component.literal(" "));
        }
        label.append(Component.literal(clanName));
        label.append(Component.literal(" <- " + leaderUsername));
        return label;
    }

    /**
     * Tries progressively shorter forms until one fits maxWidth: prefix, name and suffix; then
     * prefix and name; then a gray, clipped prefix with "..." before the name; then the name alone
     * clipped. keepPrefixFormatting decides whether prefix codes become styles or are stripped.
     * Null arguments count as empty.
     */
    private Component buildIdentityLabel(String prefix, String username, String suffix, boolean keepPrefixFormatting, int maxWidth) {
        String safeUsername = username == null ? "" : username;
        String safePrefix = prefix == null ? "" : prefix.trim();
        String safeSuffix = suffix == null ? "" : suffix;

        MutableComponent full = Component.empty();
        if (!safePrefix.isBlank()) {
            full.append(keepPrefixFormatting ? this.parseLegacyCodes(safePrefix) : Component.literal(ClanStore.stripFormattingCodes(safePrefix)));
            full.append(Component.literal(" "));
        }
        full.append(Component.literal(safeUsername));
        if (!safeSuffix.isBlank()) {
            full.append(Component.literal(safeSuffix));
        }
        if (this.font.width(full) <= maxWidth) {
            return full;
        }

        MutableComponent withoutSuffix = Component.empty();
        if (!safePrefix.isBlank()) {
            withoutSuffix.append(keepPrefixFormatting ? this.parseLegacyCodes(safePrefix) : Component.literal(ClanStore.stripFormattingCodes(safePrefix)));
            withoutSuffix.append(Component.literal(" "));
        }
        withoutSuffix.append(Component.literal(safeUsername));
        if (this.font.width(withoutSuffix) <= maxWidth) {
            return withoutSuffix;
        }

        // This step applies only when the name alone fits and a prefix exists. The prefix budget
        // is maxWidth minus the widths of the name, one space and "...", so a 100-pixel name under
        // a 252 limit leaves the prefix about 252 - 100 - those two widths.
        int usernameWidth = this.font.width(safeUsername);
        if (usernameWidth < maxWidth && !safePrefix.isBlank()) {
            int ellipsisWidth = this.font.width("...");
            int prefixBudget = Math.max(0, maxWidth - usernameWidth - this.font.width(" ") - ellipsisWidth);
            String visiblePrefix = ClanStore.stripFormattingCodes(safePrefix);
            if (prefixBudget <= 0 || visiblePrefix.isBlank()) {
                return Component.literal(safeUsername);
            }
            String trimmedPrefix = this.font.plainSubstrByWidth(visiblePrefix, prefixBudget);
            MutableComponent result = Component.empty();
            result.append(Component.literal(trimmedPrefix + "...").withStyle(ChatFormatting.GRAY));
            result.append(Component.literal(" "));
            result.append(Component.literal(safeUsername));
            return result;
        }

        // Reached when the name alone is too wide or there is no prefix; the name is clipped with
        // "...".
        return this.clampLabel(Component.literal(safeUsername), maxWidth);
    }

    /**
     * Converts '&' or section-sign codes and #rrggbb colors into styled pieces: "&cAB&lCD" gives
     * "AB" in the color for c and "CD" in that color plus bold. A color or hex code clears the
     * decorations, while a decoration code adds to the current style.
     */
    private MutableComponent parseLegacyCodes(String value) {
        String source = value == null ? "" : value.trim();
        MutableComponent result = Component.empty();
        if (source.isEmpty()) {
            return result;
        }

        StringBuilder segment = new StringBuilder();
        ChatFormatting color = null;
        TextColor hexColor = null;
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean strikethrough = false;
        boolean obfuscated = false;
        for (int i = 0; i < source.length(); i++) {
            char current = source.charAt(i);
            // A hex color flushes the pending text, replaces any named color and clears the
            // decorations.
            if (this.isHexColorPrefix(source, i)) {
                if (segment.length() > 0) {
                    this.appendFormattedSegment(result, segment, color, hexColor, bold, italic, underline, strikethrough, obfuscated);
                }
                hexColor = TextColor.parseColor(source.substring(i, i + 7)).result().orElse(null);
                color = null;
                bold = false;
                italic = false;
                underline = false;
                strikethrough = false;
                obfuscated = false;
                // Skips the six digits, and the loop's own increment passes the last one, so all
                // seven characters of the color are consumed.
                i += 6;
                continue;
            }
            if ((current == '&' || current == '\u00A7') && i + 1 < source.length()) {
                // Lowercased so that "&C" and "&c" act the same.
                char code = Character.toLowerCase(source.charAt(i + 1));
                ChatFormatting formatting = ChatFormatting.getByCode(code);
                if (formatting != null) {
                    this.appendFormattedSegment(result, segment, color, hexColor, bold, italic, underline, strikethrough, obfuscated);
                    if (formatting == ChatFormatting.RESET) {
                        color = null;
                        hexColor = null;
                        bold = false;
                        italic = false;
                        underline = false;
                        strikethrough = false;
                        obfuscated = false;
                    } else if (formatting.isColor()) {
                        color = formatting;
                        hexColor = null;
                        bold = false;
                        italic = false;
                        underline = false;
                        strikethrough = false;
                        obfuscated = false;
                    } else {
                        switch (formatting) {
                            case BOLD -> bold = true;
                            case ITALIC -> italic = true;
                            case UNDERLINE -> underline = true;
                            case STRIKETHROUGH -> strikethrough = true;
                            case OBFUSCATED -> obfuscated = true;
                            default -> {}
                        }
                    }
                    // Skips the code character after the '&' or section sign.
                    ++i;
                    continue;
                }
            }
            // Unrecognized codes fall through, so "&z" and a trailing "&" stay as literal text.
            segment.append(current);
        }

        // Flushes whatever text follows the last code.
        this.appendFormattedSegment(result, segment, color, hexColor, bold, italic, underline, strikethrough, obfuscated);
        return result;
    }

    /**
     * Does nothing for an empty segment, so callers may flush at every code. The hex color is
     * applied after the ChatFormatting list; the parser leaves the named color null whenever it
     * sets a hex color. The builder is cleared for the next segment.
     */
    private void appendFormattedSegment(MutableComponent result, StringBuilder segment, ChatFormatting color, TextColor hexColor, boolean bold, boolean italic, boolean underline, boolean strikethrough, boolean obfuscated) {
        if (segment.length() == 0) {
            return;
        }
        MutableComponent piece = Component.literal(segment.toString()).withStyle(this.collectFormats(color, bold, italic, underline, strikethrough, obfuscated));
        if (hexColor != null) {
            piece = piece.withStyle(style -> style.withColor(hexColor));
        }
        result.append(piece);
        segment.setLength(0);
    }

    /**
     * Needs a '#' with six hex digits after it inside the string: "#1a2B3c" passes, while "#12345"
     * at the end fails and its '#' is kept as text.
     */
    private boolean isHexColorPrefix(String source, int index) {
        if (index < 0 || index + 6 >= source.length() || source.charAt(index) != '#') {
            return false;
        }
        for (int i = index + 1; i <= index + 6; i++) {
            if (Character.digit(source.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it cuts the plain string to maxWidth
     * minus the width of "..." and appends it; the cut copy comes from getString, so the original
     * styling is lost.
     */
    private Component clampLabel(Component text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        Component ellipsis = Component.literal("...");
        int allowed = Math.max(0, maxWidth - this.font.width(ellipsis));
        MutableComponent trimmed = Component.literal(this.font.plainSubstrByWidth(text.getString(), allowed));
        trimmed.append(ellipsis);
        return trimmed;
    }

    /**
     * Puts the named color first, then each active decoration, for use with withStyle.
     */
    private ChatFormatting[] collectFormats(ChatFormatting color, boolean bold, boolean italic, boolean underline, boolean strikethrough, boolean obfuscated) {
        ArrayList<ChatFormatting> formats = new ArrayList<>();
        if (color != null) {
            formats.add(color);
        }
        if (bold) {
            formats.add(ChatFormatting.BOLD);
        }
        if (italic) {
            formats.add(ChatFormatting.ITALIC);
        }
        if (underline) {
            formats.add(ChatFormatting.UNDERLINE);
        }
        if (strikethrough) {
            formats.add(ChatFormatting.STRIKETHROUGH);
        }
        if (obfuscated) {
            formats.add(ChatFormatting.OBFUSCATED);
        }
        return formats.toArray(ChatFormatting[]::new);
    }

    /**
     * Choosing the current tab does nothing. Otherwise a new instance opens at page 0 with the
     * request flag carried over, so switching tabs sends no new request.
     */
    private void switchTab(Tab next) {
        if (this.tab == next) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.setScreen(new FriendsScreen(this.parent, next, this.requestedOnOpen, 0));
        }
    }

    /**
     * Decides which list the page index, page size and layout refer to.
     */
    private enum Tab {
        FRIENDS,
        PARTY,
        CLAN
    }
}
