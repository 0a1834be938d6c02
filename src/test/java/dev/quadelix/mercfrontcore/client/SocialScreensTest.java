/*
 * Plays through the social screens from the pause menu against the shared host. Commands run as
 * players through fc, widgets are found by label and clicked at their centre, and drawn text is
 * read from a recording GuiGraphics. settle ticks the open screen and runs client tasks six times
 * so the server's answers arrive before assertions. host and dev are set once for the class.
 * leaveEverything undoes parties, friendships, clans, invites, trades, granted skins and games
 * after every test, so each test starts with dev in none of them.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.screen.ClanRenameScreen;
import dev.quadelix.mercfrontcore.client.screen.FriendsScreen;
import dev.quadelix.mercfrontcore.client.screen.GunSkinInspectScreen;
import dev.quadelix.mercfrontcore.client.screen.TradeScreen;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;
import dev.quadelix.mercfrontcore.net.packet.TradeActionPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeActionPacket.Action;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;
import dev.quadelix.mercfrontcore.server.SocialManager;
import dev.quadelix.mercfrontcore.server.TradeManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;
import standin.host.Network;

/** The Friends, Party and Clan tabs, the clan rename and the trade screens, reached from the pause menu as a player reaches them. */
class SocialScreensTest {
    /**
     * Labels that count as clan actions; clanActions keeps them in screen order so a test can
     * compare the exact buttons each role gets.
     */
    private static final Set<String> CLAN_ACTIONS = Set.of("Accept", "Kick", "Promote", "Leave Clan", "Rename", "Disband");
    /**
     * Item id whose skins the trade test grants; leaveEverything revokes its desert and winter
     * skins from dev.
     */
    private static final String GUN = "bf:a_trade_gun";
    private static Host host;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        host = StandInHostFixture.host();
        dev = host.localPlayer();
    }

    private static Screen screen() {
        return host.minecraft().screen;
    }

    private static void tasks() {
        host.minecraft().runTasks();
    }

    private static void fc(ServerPlayer player, String command) {
        host.runCommand(player, "fc " + command);
    }

    private static List<String> labels() {
        // Casts every child to AbstractWidget, so a screen with any other kind of child fails
        // here.
        return screen().children().stream().map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    private static List<AbstractWidget> widgets(String label) {
        return screen().children().stream().map(AbstractWidget.class::cast).filter(w -> w.getMessage().getString().equals(label)).toList();
    }

    private static AbstractWidget widget(String label) {
        // Takes the first widget with the label and throws if there is none.
        return widgets(label).get(0);
    }

    private static void click(String label) {
        click(widget(label), 0);
    }

    private static void click(AbstractWidget widget, int button) {
        // Clicks through the screen, not the widget, so the screen's routing and any open dialog
        // decide who gets the click; the trade test passes button 1 to open the skin inspect
        // screen.
        screen().mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, button);
    }

    private static EditBox field() {
        return (EditBox) screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
    }

    private static void type(String text) {
        // The screen passes each character to its focused child, so the field has to be clicked
        // before typing.
        text.chars().forEach(c -> screen().charTyped((char) c, 0));
    }

    /** The text the open screen draws. */
    private static List<GuiGraphics.Drawn> render() {
        GuiGraphics graphics = new GuiGraphics();
        screen().render(graphics, 0, 0, 0.0F);
        return graphics.drawn().stream().filter(drawn -> drawn.kind().equals("text")).toList();
    }

    private static List<String> drawn() {
        return render().stream().map(GuiGraphics.Drawn::text).toList();
    }

    /** A click on drawn text: the disband dialog's buttons are drawn, not widgets. */
    private static void clickDrawn(String text) {
        // Clicks one pixel inside the drawn text; if the text is not drawn, nothing is clicked and
        // the next assertion fails instead.
        render().stream().filter(drawn -> drawn.text().equals(text)).findFirst().ifPresent(at -> screen().mouseClicked(at.x() + 1, at.y() + 1, 0));
    }

    /** Six client ticks: the friends screen asks again after a command it sent, and handles the answer. */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            // The screen can close during these ticks, for example when a trade ends, so it is
            // checked on every pass.
            if (screen() != null) {
                screen().tick();
            }
            tasks();
        }
    }

    /** A click, then what the server answers. */
    private static void press(String label) {
        click(label);
        settle();
    }

    /** The button sits on the row where the name is drawn, below any invites on the page. */
    private static void assertOnRowOf(String button, String name) {
        // orElseThrow fails the test if the name is not drawn. The name's y must fall within the
        // widget's top and top plus height, with the bottom edge excluded.
        int nameY = render().stream().filter(drawn -> drawn.text().equals(name)).findFirst().orElseThrow().y();
        AbstractWidget widget = widget(button);
        assertTrue(nameY >= widget.getY() && nameY < widget.getY() + widget.getHeight(), button + " at " + widget.getY() + ", " + name + " at " + nameY);
    }

    private static boolean shows(String text) {
        return drawn().contains(text);
    }

    /** Escape's pause menu, its Friends icon, then the tab. */
    private static void openFriends(String tab) {
        host.minecraft().setScreen(new PauseScreen(true));
        press("Friends");
        assertInstanceOf(FriendsScreen.class, screen());
        if (tab != null) {
            click(tab);
        }
    }

    private static List<String> clanActions() {
        return labels().stream().filter(CLAN_ACTIONS::contains).toList();
    }

    private static TradeStatePacket lastTrade(ServerPlayer player) {
        // reduce keeps the last TradeStatePacket sent, which is the current trade state; it throws
        // if none was sent.
        return player.payloads().stream().filter(TradeStatePacket.class::isInstance).map(TradeStatePacket.class::cast)
                .reduce((first, second) -> second).orElseThrow();
    }

    /** What the server told the player since the last call, payloads left out. */
    private static List<String> chat(ServerPlayer player) {
        // Lines starting with "[payload]" are dropped so only chat lines are compared.
        return player.drainReceived().stream().filter(line -> !line.startsWith("[payload]")).toList();
    }

    @AfterEach
    void leaveEverything() {
        UUID uuid = dev.getUUID();
        SocialManager social = SocialManager.getInstance();
        // Leaves dev's party and removes dev from any party's pending invites.
        social.leaveParty(uuid);
        social.getActiveParties().forEach(party -> party.invited().remove(uuid));
        social.getFriends(uuid).forEach(friend -> social.removeFriend(host.server(), uuid, friend));
        ClanStore clans = ClanStore.getInstance();
        // Tries disbanding first; when that returns false, dev leaves the clan instead.
        if (clans.getClanByMember(uuid) != null && !clans.disband(host.server(), uuid)) {
            clans.leaveClan(host.server(), uuid);
        }
        clans.getClans().forEach(clan -> clan.invited().remove(uuid));
        // Cancels any open trade involving dev.
        TradeManager.getInstance().cancelTrade(host.server(), uuid, "");
        List.of("desert", "winter").forEach(skin -> PlayerGunSkinStore.getInstance().revokePlayerSkin(uuid, GUN, skin));
        // Runs tasks so the server's answers reach the client before the screen is closed and both
        // chat logs are emptied.
        host.leaveGame(dev);
        tasks();
        host.minecraft().setScreen(null);
        host.drainClientChat();
        dev.drainReceived();
    }

    @Test
    void friendsTabAddsWithCompletionShowsStatusAndMatchInvitesJoinsAndPages() {
        ServerPlayer amy = host.playerOrJoin("SsAmy");
        openFriends(null);
        assertTrue(shows("No friends yet."));

        // The field must be focused before the typed characters reach it.
        click(field(), 0);
        type("ssam");
        // The key press completes the lower-case prefix to the online player's exact name, SsAmy.
        screen().keyPressed(258, 0, 0);
        assertEquals("SsAmy", field().getValue());
        click("Add");
        // Amy's add answers Dev's request, and her joining a dom game on SsMap gives her row the
        // Online and dom text.
        fc(amy, "f add Dev");
        host.joinGame(amy, "dom", "SsMap");
        settle();
        // The two lines arrive in order: Dev's request, then Amy's acceptance.
        assertEquals(List.of("Sent a friend request to SsAmy.", "SsAmy accepted your friend request."), chat(dev));
        assertTrue(drawn().containsAll(List.of("SsAmy", "Online", "dom")));

        // Join sends Dev to Amy's game, and Invite puts Amy on the invited list of Dev's party.
        press("Join");
        assertEquals(List.of("Joining SsAmy's game: dom."), chat(dev));
        press("Invite");
        assertTrue(SocialManager.getInstance().getParty(dev.getUUID()).invited().contains(amy.getUUID()));

        // Five more friends make six. A page holds five rows, so Refresh shows five Invite
        // buttons, > shows the one that is left, and > is then disabled.
        for (int i = 0; i < 5; i++) {
            ServerPlayer pal = host.playerOrJoin("SsPal" + i);
            fc(dev, "f add SsPal" + i);
            fc(pal, "f add Dev");
        }
        press("Refresh");
        assertEquals(5, widgets("Invite").size());
        press(">");
        assertEquals(1, widgets("Invite").size());
        assertFalse(widget(">").active);
    }

    @Test
    void partyTabAcceptsAnInviteAndOffersTheLeaderKickPromoteAndLobbies() {
        ServerPlayer lead = host.playerOrJoin("SsPaLead");
        fc(lead, "p invite Dev");
        openFriends("Party");
        assertEquals(1, widgets("Accept").size());
        // Random is 92 wide while Dev leads no party and 82 once Dev leads one.
        assertEquals(92, widget("Random").getWidth());
        assertFalse(labels().contains("Leave Party"));

        // After accepting, Dev is a plain member: Leave Party appears, and Random and Kick stay
        // hidden.
        press("Accept");
        assertTrue(labels().contains("Leave Party"));
        assertFalse(labels().contains("Random") || labels().contains("Kick"));

        // Once promoted, Dev sees Random at 82 and a Kick for the lead; TDM then sends the whole
        // party to the tdm lobby, as the lead's chat shows.
        fc(lead, "p promote Dev");
        press("Refresh");
        assertEquals(82, widget("Random").getWidth());
        assertEquals(1, widgets("Kick").size());
        press("TDM");
        assertTrue(chat(lead).contains("Your party is joining the tdm lobby."));
        // Promote hands leadership back to the lead, so the leader-only buttons disappear.
        press("Promote");
        assertTrue(SocialManager.getInstance().isPartyLeader(lead.getUUID()));
        assertFalse(labels().contains("Kick") || labels().contains("Random"));
        // After leaving, the tab shows the no-party line and Random returns to 92.
        press("Leave Party");
        assertTrue(shows("You are not in a party."));
        assertEquals(92, widget("Random").getWidth());
    }

    @Test
    void partyPagesRunFromTheInvitesIntoTheMembers() {
        // Three leaders invite Dev; Dev then leads a party with one mate.
        for (int i = 0; i < 3; i++) {
            fc(host.playerOrJoin("SsPgLead" + i), "p invite Dev");
        }
        ServerPlayer mate = host.playerOrJoin("SsPgMate");
        fc(dev, "p invite SsPgMate");
        fc(mate, "p accept Dev");
        openFriends("Party");
        // Four entries a page: the three invites and Dev, then the mate.
        assertEquals(3, widgets("Accept").size());
        assertTrue(widgets("Kick").isEmpty());
        press(">");
        assertTrue(widgets("Accept").isEmpty());
        assertEquals(List.of("Kick", "Promote"), labels().stream().filter(l -> l.equals("Kick") || l.equals("Promote")).toList());
        assertFalse(widget(">").active);
        // Kicking the only entry on page two returns the screen to the three invites.
        press("Kick");
        assertFalse(SocialManager.getInstance().getParty(dev.getUUID()).members().contains(mate.getUUID()));
        assertEquals(3, widgets("Accept").size());
    }

    @Test
    void memberButtonsSitOnTheirRowsBelowPendingInvites() {
        ServerPlayer inviter = host.playerOrJoin("SsRowInviter");
        ServerPlayer mate = host.playerOrJoin("SsRowMate");
        fc(inviter, "p invite Dev");
        // The inviter's own clan SSR and its invite add a pending row above the members on the
        // Clan tab too.
        fc(inviter, "clan create SSR");
        fc(inviter, "clan invite Dev");
        fc(dev, "p invite SsRowMate");
        fc(mate, "p accept Dev");
        fc(dev, "clan create SsRow");
        fc(dev, "clan invite SsRowMate");
        fc(mate, "clan accept SsRow");

        openFriends("Party");
        // On the Party tab the mate's name carries the clan tag [SsRow], while the Clan tab draws
        // it bare.
        assertOnRowOf("Kick", "[SsRow] SsRowMate");
        click("Clan");
        assertOnRowOf("Kick", "SsRowMate");
    }

    @Test
    void clanTabOrdersMembersAndGivesEachRoleItsButtonsAndHelpLine() {
        ServerPlayer lead = host.playerOrJoin("SsClLead");
        ServerPlayer mod = host.playerOrJoin("SsClMod");
        // &bSSC is the clan name including its colour code; later lookups by name use the same
        // string.
        fc(lead, "clan create &bSSC");
        fc(lead, "clan invite SsClMod");
        fc(mod, "clan accept &bSSC");
        fc(lead, "clan promote SsClMod");
        fc(lead, "clan invite Dev");
        openFriends("Clan");
        // As an invitee, Dev sees only Accept and the create-or-accept help line.
        assertEquals(List.of("Accept"), clanActions());
        assertTrue(shows("Use /fc clan create <tag> or accept an invite."));

        press("Accept");
        assertEquals(List.of("Leave Clan"), clanActions());
        List<String> text = drawn();
        assertTrue(text.contains("Ask your clan leader or moderator to invite more members."));
        // Filters the drawn text down to the three member rows, which must come in the order
        // leader, Dev, mod.
        assertEquals(List.of("SsClLead [Leader]", "Dev", "SsClMod [Mod]"),
                text.stream().filter(List.of("SsClLead [Leader]", "Dev", "SsClMod [Mod]")::contains).toList());

        // Promoted to mod, Dev gets Leave Clan and Kick, and Kick removes SsClMod from the clan.
        fc(lead, "clan promote Dev");
        press("Refresh");
        assertEquals(List.of("Leave Clan", "Kick"), clanActions());
        assertTrue(shows("Use /fc clan invite <player> to add members."));
        press("Kick");
        assertFalse(ClanStore.getInstance().getClanByName("&bSSC").members().contains(mod.getUUID()));

        // A second promotion makes Dev leader, which adds Rename and Disband, plus Kick and
        // Promote on the former leader's row.
        fc(lead, "clan promote Dev");
        press("Refresh");
        assertEquals(List.of("Rename", "Disband", "Kick", "Promote"), clanActions());
        assertTrue(shows("Use /fc clan invite <player> to add members."));
        // Promote on that row hands leadership back, leaving Dev with only Leave Clan.
        press("Promote");
        assertEquals(lead.getUUID(), ClanStore.getInstance().getClanByName("&bSSC").leader());
        assertEquals(List.of("Leave Clan"), clanActions());
        press("Leave Clan");
        assertTrue(shows("You are not in a clan."));
        assertEquals(List.of(), clanActions());
    }

    @Test
    void disbandAsksYesOrNoFirst() {
        fc(dev, "clan create SsDb");
        openFriends("Clan");
        click("Disband");
        assertTrue(shows("Disband clan?"));
        // While the dialog is open every widget is inactive, so Yes and No can only be reached
        // through clickDrawn.
        assertTrue(screen().children().stream().noneMatch(child -> ((AbstractWidget) child).active));
        clickDrawn("No");
        assertTrue(widget("Disband").active);
        click("Disband");
        // The key press closes the dialog but keeps the friends screen open.
        screen().keyPressed(256, 0, 0);
        assertInstanceOf(FriendsScreen.class, screen());
        assertFalse(shows("Disband clan?"));

        click("Disband");
        clickDrawn("Yes");
        // settle lets the disband reach the server and the updated clan state come back.
        settle();
        assertNull(ClanStore.getInstance().getClanByName("SsDb"));
        assertTrue(shows("You are not in a clan."));
    }

    @Test
    void renameSavesTheTagWithColourAndBoldAndTheClanTabShowsIt() {
        fc(dev, "clan create SsRn");
        openFriends("Clan");
        Screen friends = screen();
        click("Rename");
        assertInstanceOf(ClanRenameScreen.class, screen());
        assertEquals("SsRn", field().getValue());
        click(field(), 0);
        for (int i = 0; i < 4; i++) {
            screen().keyPressed(259, 0, 0);
        }
        type("SsNw");
        // Green sets the colour and Bold: Off switches bold on; the preview draws the new tag in
        // brackets.
        click("Green");
        click("Bold: Off");
        assertTrue(shows("[SsNw]"));

        press("Save");
        assertTrue(shows("Rename sent."));
        // Stored as the colour code, the bold code, then the text; the client's resolved tag wraps
        // it in &7 brackets.
        assertEquals("&a&lSsNw", ClanStore.getInstance().getClanByMember(dev.getUUID()).name());
        assertEquals(List.of("Created clan SsRn.", "Renamed clan to SsNw."), chat(dev));
        assertEquals("&7[&a&lSsNw&7]", AddonClientData.getInstance().getResolvedFormattedPlayerClanTag(dev.getUUID()));
        click("Back");
        // Back returns the same FriendsScreen instance, which now draws the new name without its
        // codes.
        assertSame(friends, screen());
        assertTrue(shows("Clan: SsNw"));
    }

    @Test
    void aTradeOpensOnBothAndSwapsTheOfferedSkinsWhenBothAccept() {
        ServerPlayer bea = host.playerOrJoin("SsBea");
        // The gun item is registered only once, because the global registry persists between
        // tests.
        if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(GUN))) {
            BuiltInRegistries.ITEM.register(ResourceLocation.parse(GUN), new Item());
        }
        PlayerGunSkinStore skins = PlayerGunSkinStore.getInstance();
        skins.grantPlayerSkin(dev.getUUID(), GUN, "desert");
        skins.grantPlayerSkin(bea.getUUID(), GUN, "winter");
        host.minecraft().setScreen(new PauseScreen(true));
        Screen pause = screen();
        // Each player asks to trade with the other, and tasks runs so the trade screen opens on
        // Dev's client.
        fc(dev, "trade SsBea");
        fc(bea, "trade Dev");
        tasks();
        assertInstanceOf(TradeScreen.class, screen());
        assertTrue(lastTrade(bea).open());

        // Pressing the entry offers it: it gains a leading "> " and Bea sees it as the other
        // side's offer.
        press("a_trade_gun [desert]");
        assertTrue(labels().contains("> a_trade_gun [desert]"));
        assertEquals("desert", lastTrade(bea).state().otherOffer().get(0).value());
        // V toggles Dev's acceptance, first on and then off.
        press("V");
        assertTrue(lastTrade(bea).state().otherAccepted());
        assertTrue(shows("Ready"));
        press("V");
        assertFalse(lastTrade(bea).state().otherAccepted());

        // Bea acts through packets sent straight to the server, using the session id from Dev's
        // client.
        UUID session = AddonClientData.getInstance().getTradeState().sessionId();
        Network.toServer(bea, new TradeActionPacket(session, Action.TOGGLE_ENTRY, GUN, "a_trade_gun", "winter", -1.0D, TradeCosmeticEntry.Kind.SKIN));
        tasks();
        // Right-clicking Bea's offered entry opens the inspect screen, and Back returns to the
        // trade.
        click(widget("> a_trade_gun [winter]"), 1);
        assertInstanceOf(GunSkinInspectScreen.class, screen());
        click("Back");
        // Dev accepts first and then Bea, which completes the swap and brings back the pause menu
        // that was open before the trade.
        click("V");
        Network.toServer(bea, new TradeActionPacket(session, Action.ACCEPT, "", "", "", -1.0D, TradeCosmeticEntry.Kind.SKIN));
        tasks();

        assertSame(pause, screen());
        assertTrue(host.drainClientChat().contains("Trade completed."));
        assertEquals("Trade completed.", lastTrade(bea).message());
        // The two skins have swapped owners.
        assertEquals(List.of("winter"), skins.getPlayerSkins(dev.getUUID()).get(GUN).ownedSkins().stream().toList());
        assertEquals(List.of("desert"), skins.getPlayerSkins(bea.getUUID()).get(GUN).ownedSkins().stream().toList());
    }

    @Test
    void denyClosesTheTradeForBothAndALogoutClosesItForTheOther() {
        ServerPlayer cid = host.playerOrJoin("SsCid");
        fc(dev, "trade SsCid");
        fc(cid, "trade Dev");
        tasks();
        // The key press leaves the trade screen open; only X cancels, which closes it for Dev and
        // tells Cid who canceled.
        screen().keyPressed(256, 0, 0);
        assertInstanceOf(TradeScreen.class, screen());
        press("X");
        assertNull(screen());
        assertEquals("Dev canceled the trade.", lastTrade(cid).message());

        ServerPlayer dan = host.playerOrJoin("SsDan");
        // Dan starts this trade, and his leaving closes Dev's screen with its own chat line.
        fc(dan, "trade Dev");
        fc(dev, "trade SsDan");
        tasks();
        assertInstanceOf(TradeScreen.class, screen());
        host.leave(dan);
        tasks();
        assertNull(screen());
        assertTrue(host.drainClientChat().contains("Trade closed because a player left."));
    }
}
