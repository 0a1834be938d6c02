/*
 * Drives the /fc command tree end to end: each test joins players with its own name prefix, runs a
 * chat line through run, and compares the chat lines the sender and others receive. Tab
 * completions come from the same dispatcher through suggestions, and friend lists come back
 * through friendNames as a client request and response. The social, clan and trade managers keep
 * their state between tests. So each test restores any cap it lowers, and leaves any party it
 * forms, in a finally block.
 */
package dev.quadelix.mercfrontcore.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.mV;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.OpenAdminConfigScreenPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerPrefixSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Host;
import standin.host.Network;

/** Each job of the /fc commands, run as a player's chat command through the server's dispatcher. */
class FrontCoreCommandsTest {
    @Test
    void friendsRequestAcceptListAndRemove() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer bob = host.playerOrJoin("FrBob");
        ServerPlayer alice = host.playerOrJoin("FrAlice");

        // A request goes one way: FrBob's add sends it, and FrAlice's add of FrBob later takes up
        // that pending request instead of sending a second one.
        assertEquals(List.of("Sent a friend request to FrAlice."), run(bob, "/fc f add FrAlice"));
        assertEquals(List.of("FrBob sent you a friend request. Use /fc f add FrBob to accept."), chat(alice));
        // Completion lines have no leading slash, because they are given straight to
        // dispatcher.parse rather than typed into chat.
        assertEquals(List.of("FrBob"), suggestions(alice, "fc f add FrB"));
        assertEquals(List.of("You are now friends with FrBob."), run(alice, "/fc f add FrBob"));
        assertEquals(List.of("FrAlice accepted your friend request."), chat(bob));
        // friendNames is checked from both sides, so acceptance must record the friendship for
        // each player.
        assertEquals(List.of("FrBob"), friendNames(alice));
        assertEquals(List.of("FrAlice"), friendNames(bob));
        assertEquals(List.of("FrAlice"), suggestions(bob, "fc f remove "));

        assertEquals(List.of("Removed FrAlice from your friends."), run(bob, "/fc f remove FrAlice"));
        // One remove clears the friendship on FrAlice's side too, not only for the player who ran
        // it.
        assertEquals(List.of(), friendNames(alice));
        assertEquals(List.of("No online player named Nobody."), run(bob, "/fc f add Nobody"));
        // The dispatcher's own refusals: a missing argument and an unknown subcommand.
        assertEquals(List.of("Unknown or incomplete command", "fc f add<--[HERE]"), run(bob, "/fc f add"));
        assertEquals(List.of("Incorrect argument for command", "fc nope<--[HERE]"), run(bob, "/fc nope"));
    }

    @Test
    void partyInviteAcceptKickPromoteLeaveAndTheCap() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer lead = host.playerOrJoin("PaLead");
        ServerPlayer one = host.playerOrJoin("PaOne");
        ServerPlayer two = host.playerOrJoin("PaTwo");
        // The cap is lowered on the live config object and put back in finally, so later tests see
        // the configured value.
        MercFrontCoreConfig.Social social = MercFrontCoreConfigManager.get().social;
        int max = social.maxPartyMembers;
        // The cap counts the leader: with 2, PaLead plus PaOne fills the party, so PaTwo's earlier
        // invite can't be accepted and a new invite is refused.
        social.maxPartyMembers = 2;
        try {
            assertEquals(List.of("Invited PaOne to your party."), run(lead, "/fc p invite PaOne"));
            assertEquals(List.of("Invited PaTwo to your party."), run(lead, "/fc p invite PaTwo"));
            assertEquals(List.of("PaLead"), suggestions(one, "fc p accept "));
            assertEquals(List.of("You joined PaLead's party."), run(one, "/fc p accept PaLead"));
            assertEquals(List.of("PaOne joined the party."), chat(lead));
            // Full at maxPartyMembers: a pending invite can't be taken up, and no new one is sent.
            assertEquals(List.of("PaLead's party is full."), run(two, "/fc p accept PaLead"));
            assertEquals(List.of("Your party is full (2 players)."), run(lead, "/fc p invite PaTwo"));
            assertEquals(List.of("Only the party leader can kick players."), run(one, "/fc p kick PaLead"));

            assertEquals(List.of("Kicked PaOne from the party."), run(lead, "/fc p kick PaOne"));
            assertEquals(List.of("You were kicked from PaLead's party."), chat(one));
            // After the kick the party is down to one, and PaTwo's invite, sent before the party
            // filled, is still pending and now accepted.
            assertEquals(List.of("You joined PaLead's party."), run(two, "/fc p accept PaLead"));
            assertEquals(List.of("PaTwo is now the party leader."), run(lead, "/fc p promote PaTwo"));
            assertEquals(List.of("You are now the party leader."), chat(two));
            // The leader leaves: the longest-standing member leads.
            assertEquals(List.of("You left the party."), run(two, "/fc p leave"));
            assertEquals(List.of("PaTwo left the party. You are now the party leader."), chat(lead));
            assertTrue(SocialManager.getInstance().isPartyLeader(lead.getUUID()));
        } finally {
            social.maxPartyMembers = max;
            // Leaving in finally keeps PaLead out of a party in the shared SocialManager even when
            // an assertion fails.
            SocialManager.getInstance().leaveParty(lead.getUUID());
        }
    }

    @Test
    void clanCreateInviteAcceptPromoteKickLeaveDisbandAndTheCap() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer lead = host.playerOrJoin("ClLead");
        ServerPlayer member = host.playerOrJoin("ClMem");
        ServerPlayer other = host.playerOrJoin("ClOther");
        ClanStore clans = ClanStore.getInstance();

        // "Q" has one visible character, below the 2 to 5 allowed.
        assertEquals(List.of("Clan tags must be 2-5 visible characters."), run(lead, "/fc clan create Q"));
        // Colour codes don't count as visible: "&cCLN" passes with three visible characters, and
        // the reply names the clan without the code.
        assertEquals(List.of("Created clan CLN."), run(lead, "/fc clan create &cCLN"));
        assertEquals(List.of("Invited ClMem to CLN."), run(lead, "/fc clan invite ClMem"));
        assertEquals(List.of("&cCLN"), suggestions(member, "fc clan accept "));
        // The tag is accepted here with its colour code, while the later accept uses the plain
        // "CLN", so both spellings find the clan.
        assertEquals(List.of("You joined the clan CLN."), run(member, "/fc clan accept &cCLN"));
        // Every player sees the new member's prefix with the clan tag.
        assertTrue(other.payloads().stream().anyMatch(payload -> payload instanceof PlayerPrefixSyncPacket sync
                && sync.playerUuid().equals(member.getUUID()) && sync.prefix().contains("[&cCLN&7]")), other.payloads().toString());
        // A plain member can't invite, and the refusal names both roles that can.
        assertEquals(List.of("Only the clan leader or moderator can invite players."), run(member, "/fc clan invite ClOther"));

        assertEquals(List.of("ClMem is now a clan moderator."), run(lead, "/fc clan promote ClMem"));
        // A second promote of a moderator hands over leadership and makes the old leader a
        // moderator, as getClanByName then confirms.
        assertEquals(List.of("ClMem is now the clan leader, and you are its moderator."), run(lead, "/fc clan promote ClMem"));
        assertEquals(member.getUUID(), clans.getClanByName("CLN").leader());
        int max = MercFrontCoreConfigManager.get().social.maxClanMembers;
        // With ClMem and ClLead already in, a cap of 2 leaves no room for ClOther.
        MercFrontCoreConfigManager.get().social.maxClanMembers = 2;
        try {
            assertEquals(List.of("Your clan is full (2 members)."), run(member, "/fc clan invite ClOther"));
        } finally {
            MercFrontCoreConfigManager.get().social.maxClanMembers = max;
        }
        // The new leader can kick the old one, who is now only a moderator.
        assertEquals(List.of("Kicked ClLead from the clan."), run(member, "/fc clan kick ClLead"));
        // A player outside any clan gets an empty tag, not null.
        assertEquals("", clans.getClanTag(lead.getUUID()));

        // Only sets up the invite for ClOther, so the reply is not checked.
        run(member, "/fc clan invite ClOther");
        assertEquals(List.of("You joined the clan CLN."), run(other, "/fc clan accept CLN"));
        assertEquals(List.of("Only the clan leader can disband the clan."), run(other, "/fc clan disband"));
        assertEquals(List.of("You left the clan CLN."), run(other, "/fc clan leave"));
        // Disband succeeds once ClOther has left, and the clan is then gone from getClanByName.
        assertEquals(List.of("Disbanded the clan CLN."), run(member, "/fc clan disband"));
        assertNull(clans.getClanByName("CLN"));
    }

    @Test
    void tradeInviteOpensForBothAndADeclinedInviteIsGone() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer alice = host.playerOrJoin("TrAlice");
        ServerPlayer bob = host.playerOrJoin("TrBob");
        TradeManager trades = TradeManager.getInstance();

        assertEquals(List.of("Sent a trade invite to TrBob."), run(alice, "/fc trade TrBob"));
        assertEquals(List.of("TrAlice"), suggestions(bob, "fc trade deny "));
        // The same command run by the invitee opens the trade rather than sending an invite back.
        assertEquals(List.of("Opened a trade with TrAlice."), run(bob, "/fc trade TrAlice"));
        for (ServerPlayer player : List.of(alice, bob)) {
            // The player's name is the assertion message, so a failure shows which side never got
            // an open TradeStatePacket.
            assertTrue(player.payloads().stream().anyMatch(payload -> payload instanceof TradeStatePacket state && state.open()), player.getScoreboardName());
        }
        // Ending the trade lets the second half start from a fresh invite between the same two
        // players.
        trades.cancelTrade(host.server(), alice.getUUID(), "test over");

        run(alice, "/fc trade TrBob");
        assertEquals(List.of("Declined the trade invite from TrAlice."), run(bob, "/fc trade deny TrAlice"));
        assertEquals(List.of("TrBob declined your trade invite."), chat(alice));
        assertFalse(trades.hasInvite(bob.getUUID(), alice.getUUID()));
        // After a deny the invite is gone, so a second deny finds nothing to decline.
        assertEquals(List.of("You have no trade invite from TrAlice."), run(bob, "/fc trade deny TrAlice"));
    }

    @Test
    void partyLeaderJoinsAFriendsGameAndALobbyAMemberIsRefused() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer lead = host.playerOrJoin("JnLead");
        ServerPlayer member = host.playerOrJoin("JnMember");
        ServerPlayer friend = host.playerOrJoin("JnFriend");
        SocialManager social = SocialManager.getInstance();
        // JnFriend sends and each of the other two accepts, so both are friends with JnFriend
        // before the party forms.
        for (ServerPlayer player : List.of(lead, member)) {
            social.sendFriendRequest(friend, player);
            social.acceptFriendRequest(host.server(), player.getUUID(), friend.getUUID());
        }
        social.inviteToParty(lead, member);
        social.acceptPartyInvite(member, lead.getUUID());
        // The game object returned here is compared by identity below, so the party must end up in
        // this same game.
        mV<?, ?, ?> game = host.joinGame(friend, "dom", "Carentan");
        try {
            // Both refusals come before the leader acts, so the member's attempts change nothing.
            assertEquals(List.of("Only the party leader can join a game for the party."), run(member, "/fc f join JnFriend"));
            assertEquals(List.of("Only the party leader can choose a lobby for the party."), run(member, "/fc lobby tdm"));
            assertEquals(List.of("Joining JnFriend's game: dom."), run(lead, "/fc f join JnFriend"));
            assertEquals(List.of("Your party is joining JnFriend's game: dom."), chat(member));
            assertSame(game, a.a().a(lead.getUUID()));
            // assertSame on the member as well shows the leader's join took the whole party along.
            assertSame(game, a.a().a(member.getUUID()));

            assertEquals(List.of("Joining the tdm lobby."), run(lead, "/fc lobby tdm"));
            assertEquals("tdm", a.a().a(lead.getUUID()).F());
            assertSame(a.a().a(lead.getUUID()), a.a().a(member.getUUID()));
            // containsAll rather than equality, so the completions may offer more lobby ids than
            // these six.
            assertTrue(suggestions(lead, "fc lobby ").containsAll(List.of("random", "dom", "ffa", "tdm", "gg", "inf")));
        } finally {
            // Players leave their games first, then the party, member before leader, so the shared
            // managers start clean for the next test.
            List.of(lead, member, friend).forEach(host::leaveGame);
            social.leaveParty(member.getUUID());
            social.leaveParty(lead.getUUID());
        }
    }

    @Test
    void configOpensForAnAdminThroughTheScreensConnectionAndIsRefusedToOthers() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer admin = host.localPlayer();
        ServerPlayer other = host.playerOrJoin("CfOther");
        // Clears earlier lines so only what the command below causes is checked.
        admin.drainReceived();

        // What a screen sends: no slash, through the local player's connection.
        host.minecraft().player.connection.sendCommand("fc config");
        // Payloads are logged in the same received stream as "[payload] " followed by the packet's
        // class name.
        assertTrue(admin.drainReceived().stream().anyMatch(line -> line.startsWith("[payload] OpenAdminConfigScreenPacket")));
        assertEquals(List.of("You do not have permission to edit FrontCore config."), run(other, "/fc config"));
        assertFalse(other.payloads().stream().anyMatch(payload -> payload instanceof OpenAdminConfigScreenPacket));
    }

    /** The player's chat answer to the command line, each online player's earlier lines dropped first. */
    private static List<String> run(ServerPlayer player, String line) throws Exception {
        Host host = StandInHostFixture.host();
        // Draining every online player, not only the sender, lets a later chat(other) read just
        // what this one command caused.
        host.server().getPlayerList().getPlayers().forEach(ServerPlayer::drainReceived);
        host.runCommand(player, line);
        return chat(player);
    }

    /** Chat lines received since the last call, without the payloads. */
    private static List<String> chat(ServerPlayer player) {
        // Payloads share the received stream with chat, so lines with that prefix are dropped here
        // and checked through payloads instead.
        return player.drainReceived().stream().filter(line -> !line.startsWith("[payload]")).toList();
    }

    /**
     * Returns the text of each completion offered for a line with no leading slash, parsed with
     * the player as source.
     */
    private static List<String> suggestions(ServerPlayer player, String line) throws Exception {
        Host host = StandInHostFixture.host();
        CommandDispatcher<CommandSourceStack> dispatcher = host.server().getCommands().getDispatcher();
        // join() waits for the completion future, and only the inserted text of each suggestion is
        // kept.
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, new CommandSourceStack(host.server(), player, 0)))
                .join().getList().stream().map(Suggestion::getText).toList();
    }

    /** The friend names a FriendsStatusRequestPacket from the player's client gets back. */
    private static List<String> friendNames(ServerPlayer player) {
        Network.toServer(player, new FriendsStatusRequestPacket());
        List<Object> payloads = player.payloads();
        // payloads may still hold responses from earlier calls, so the reduce keeps the last one,
        // and orElseThrow fails the test if none came back.
        FriendsStatusResponsePacket response = (FriendsStatusResponsePacket) payloads.stream()
                .filter(payload -> payload instanceof FriendsStatusResponsePacket)
                .reduce((first, second) -> second).orElseThrow();
        return response.entries().stream().map(FriendsStatusResponsePacket.Entry::username).toList();
    }
}
