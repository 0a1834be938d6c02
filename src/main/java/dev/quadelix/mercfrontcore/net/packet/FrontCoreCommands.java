/*
 * Registers the /fc command tree on a Brigadier dispatcher and turns each subcommand into a call
 * to a static handler that receives the command source and the typed argument. Every handler
 * follows one pattern: it gets the executing player, runs its checks in a fixed order, and returns
 * through refuse (result 0) at the first check that fails. Otherwise it performs the action, tells
 * affected players through tell or tellAll, and returns through done (result 1). The class keeps
 * no mutable state of its own; handlers fetch the SocialManager, ClanStore and TradeManager
 * singletons on each call. Tab completion is built by names, which adapts a (server, player UUID)
 * to names function into a suggestion provider.
 */
package dev.quadelix.mercfrontcore.net.packet;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.un;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.quadelix.mercfrontcore.config.AdminConfigSnapshot;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.server.PermissionCompat;
import dev.quadelix.mercfrontcore.server.SocialManager;
import dev.quadelix.mercfrontcore.server.TradeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The /fc command tree that the friends and skins screens send: friends (f), party (p), clan,
 * trade, lobby and config. Each subcommand runs the action SocialManager, ClanStore or
 * TradeManager holds and answers in chat. The reason for a refusal is checked first, so the
 * player is told why; the action still has the last word.
 * The class sits beside MercfrontcoreFriendJoinCompat, which is package-private, for fc f join.
 */
public final class FrontCoreCommands {
    /** The short keys MercfrontcoreFriendJoinCompat gives a game's mode; "random" picks one. */
    private static final List<String> GAME_MODES = List.of("dom", "conq", "ffa", "tdm", "inf", "gg", "ttt", "boot");
    /**
     * Offered first by lobbyModes. joinLobby swaps it for a uniform pick from GAME_MODES, so this
     * value itself is never passed to the lobby manager.
     */
    private static final String RANDOM_MODE = "random";

    /**
     * The class has only static members, so it is never instantiated.
     */
    private FrontCoreCommands() {
    }

    /**
     * The three singletons fetched here are captured only by the suggestion method references, so
     * suggestions are bound to these instances. The handlers fetch their singletons again on each
     * call.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        SocialManager social = SocialManager.getInstance();
        ClanStore clans = ClanStore.getInstance();
        TradeManager trades = TradeManager.getInstance();
        // No node on the way to an argument has an executes, so bare /fc, /fc clan and the like
        // fail with Brigadier's incomplete-command error. There is no requires on any node; a
        // non-player source gets past parsing and fails in getPlayerOrException.
        dispatcher.register(Commands.literal("fc")
                .then(Commands.literal("f")
                        .then(Commands.literal("add").then(player(names(FrontCoreCommands::suggestFriendAddNames), FrontCoreCommands::addFriend)))
                        .then(Commands.literal("remove").then(player(names(social::suggestFriendNames), FrontCoreCommands::removeFriend)))
                        .then(Commands.literal("join").then(player(names(social::suggestFriendNames), FrontCoreCommands::joinFriend))))
                .then(Commands.literal("p")
                        .then(Commands.literal("invite").then(player(names(social::suggestPartyInviteNames), FrontCoreCommands::inviteToParty)))
                        .then(Commands.literal("accept").then(player(names(social::suggestPartyInviteRequestNames), FrontCoreCommands::acceptPartyInvite)))
                        .then(Commands.literal("kick").then(player(names((server, uuid) -> social.suggestPartyMemberNames(server, uuid, false)), FrontCoreCommands::kickFromParty)))
                        .then(Commands.literal("promote").then(player(names((server, uuid) -> social.suggestPartyMemberNames(server, uuid, false)), FrontCoreCommands::promotePartyLeader)))
                        .then(Commands.literal("leave").executes(context -> leaveParty(context.getSource()))))
                .then(Commands.literal("clan")
                        // Tags and clan names may carry & § # color codes, which a word can't hold,
                        // so they take the rest of the line.
                        .then(Commands.literal("create").then(Commands.argument("tag", StringArgumentType.greedyString())
                                .executes(context -> createClan(context.getSource(), StringArgumentType.getString(context, "tag")))))
                        .then(Commands.literal("invite").then(player(names(clans::suggestInviteTargets), FrontCoreCommands::inviteToClan)))
                        .then(Commands.literal("accept").then(Commands.argument("clan", StringArgumentType.greedyString())
                                .suggests(names(clans::suggestIncomingInvites))
                                .executes(context -> acceptClanInvite(context.getSource(), StringArgumentType.getString(context, "clan")))))
                        .then(Commands.literal("kick").then(player(names((server, uuid) -> clans.suggestMemberNames(server, uuid, false)), FrontCoreCommands::kickFromClan)))
                        .then(Commands.literal("promote").then(player(names((server, uuid) -> clans.suggestMemberNames(server, uuid, false)), FrontCoreCommands::promoteInClan)))
                        .then(Commands.literal("leave").executes(context -> leaveClan(context.getSource())))
                        .then(Commands.literal("disband").executes(context -> disbandClan(context.getSource()))))
                .then(Commands.literal("trade")
                        .then(Commands.literal("deny").then(player(names(trades::suggestIncomingInviteNames), FrontCoreCommands::denyTrade)))
                        .then(player(names(FrontCoreCommands::suggestTradeNames), FrontCoreCommands::trade)))
                .then(Commands.literal("lobby").then(Commands.argument("mode", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(lobbyModes(), builder))
                        .executes(context -> joinLobby(context.getSource(), StringArgumentType.getString(context, "mode")))))
                .then(Commands.literal("config").executes(context -> openConfig(context.getSource()))));
    }

    /**
     * Sends a friend request, or accepts the one the named player already sent. A new request needs
     * the other player online.
     */
    private static int addFriend(CommandSourceStack source, String name) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException for a source without a player, such
        // as the console. The dispatcher reports that error, so the handlers never see a null
        // player. Every handler starts this way.
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        // The name is resolved among known players, not only online ones, so an incoming request
        // can be accepted while the requester is offline. Only a new request needs the target
        // online.
        UUID requester = social.resolveKnownPlayerUuid(server, name);
        // The accept branch is checked before anything else, so typing the requester's name, as
        // the message sent at the end suggests, accepts their request instead of sending one back.
        if (requester != null && social.hasIncomingFriendRequest(player.getUUID(), requester)) {
            if (!social.acceptFriendRequest(server, player.getUUID(), requester)) {
                return refuse(source, "Could not accept the friend request from " + name + ".");
            }
            // tell(server, uuid, …) looks the requester up among online players, so an offline
            // requester simply gets no chat line.
            tell(server, requester, player.getScoreboardName() + " accepted your friend request.");
            // The name comes from resolveName rather than the typed text, because the requester
            // may be offline and has no ServerPlayer here.
            return done(source, "You are now friends with " + social.resolveName(server, requester) + ".");
        }

        // From here on, a new request is being sent, so the target must be an online player.
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            return refuse(source, "No online player named " + name + ".");
        }
        if (target.getUUID().equals(player.getUUID())) {
            return refuse(source, "You cannot add yourself as a friend.");
        }
        // The checks run in order: self, existing friend, then duplicate request. Each returns its
        // own message before sendFriendRequest is reached.
        if (social.getFriends(player.getUUID()).contains(target.getUUID())) {
            return refuse(source, "You are already friends with " + target.getScoreboardName() + ".");
        }
        // The arguments are swapped relative to the accept check above. This asks whether the
        // target already holds a request from this player, so repeating /fc f add does not send a
        // second request.
        if (social.hasIncomingFriendRequest(target.getUUID(), player.getUUID())) {
            return refuse(source, "You already sent a friend request to " + target.getScoreboardName() + ".");
        }
        social.sendFriendRequest(player, target);
        tell(target, player.getScoreboardName() + " sent you a friend request. Use /fc f add " + player.getScoreboardName() + " to accept.");
        return done(source, "Sent a friend request to " + target.getScoreboardName() + ".");
    }

    private static int removeFriend(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        UUID friend = social.resolveKnownPlayerUuid(server, name);
        // The null check short-circuits, so removeFriend is never called with a null UUID. A name
        // that is unknown and a name that is known but not a friend both give the same refusal.
        if (friend == null || !social.removeFriend(server, player.getUUID(), friend)) {
            return refuse(source, name + " is not on your friends list.");
        }
        // The removed friend's stored name is shown, not the text as typed.
        return done(source, "Removed " + social.resolveName(server, friend) + " from your friends.");
    }

    /**
     * Moves the player into the friend's game, with the whole party when the player leads one; a
     * party member who does not lead is refused, as the friends list shows.
     */
    private static int joinFriend(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        // A friend who is offline can still be resolved. The online check comes next so that the
        // refusal names the real problem.
        UUID friend = social.resolveKnownPlayerUuid(server, name);
        if (friend == null || !social.getFriends(player.getUUID()).contains(friend)) {
            return refuse(source, name + " is not on your friends list.");
        }
        String friendName = social.resolveName(server, friend);
        if (server.getPlayerList().getPlayer(friend) == null) {
            return refuse(source, friendName + " is not online.");
        }
        // A player with no party passes this check. Only a member who does not lead the party is
        // stopped.
        if (social.getParty(player.getUUID()) != null && !social.isPartyLeader(player.getUUID())) {
            return refuse(source, "Only the party leader can join a game for the party.");
        }
        // A null result fails the pattern match, so "not in a game" covers both a friend with no
        // game and a game that is not an mV.
        if (!(MercfrontcoreFriendJoinCompat.getGameWithPlayer(friend) instanceof mV<?, ?, ?> game)) {
            return refuse(source, friendName + " is not in a game.");
        }
        ip<?, ?, ?> manager = a.a().a();
        // This is an identity comparison with the friend's game object. It stops the player from
        // rejoining the game they are already in.
        if (manager.a(player.getUUID()) == game) {
            return refuse(source, "You are already in " + friendName + "'s game.");
        }

        // The description is built once, before anyone moves, so every member sees the same text.
        String description = MercfrontcoreFriendJoinCompat.describeGame(game);
        // playersToMove returns only the online party members, or the player alone when there is
        // no party. leave is called only when a member is in a different game, and then join is
        // called for every member.
        for (ServerPlayer member : playersToMove(server, player)) {
            mV<?, ?, ?> current = manager.a(member.getUUID());
            if (current != null && current != game) {
                current.leave(member.getUUID());
            }
            game.join(member.getUUID());
            // This is a reference comparison with the player who ran the command. That player gets
            // the done message instead of this party notice.
            if (member != player) {
                tell(member, "Your party is joining " + friendName + "'s game: " + description + ".");
            }
        }
        return done(source, "Joining " + friendName + "'s game: " + description + ".");
    }

    private static int inviteToParty(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        // Party invites need the target online, unlike clan invites, which resolve known players.
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            return refuse(source, "No online player named " + name + ".");
        }
        if (target.getUUID().equals(player.getUUID())) {
            return refuse(source, "You cannot invite yourself to your party.");
        }
        SocialManager.PartyData party = social.getParty(player.getUUID());
        // With no party, the leader check and the membership check below are both skipped, so a
        // player with no party can invite.
        if (party != null && !party.leader().equals(player.getUUID())) {
            return refuse(source, "Only the party leader can invite players.");
        }
        if (party != null && party.members().contains(target.getUUID())) {
            return refuse(source, target.getScoreboardName() + " is already in your party.");
        }
        // The fullness check runs after the membership check, so inviting a member who is already
        // in a full party reports the membership, not the size.
        if (social.isPartyFull(player.getUUID())) {
            // The limit is read from SocialManager so the message always matches the limit it
            // applies.
            return refuse(source, "Your party is full (" + SocialManager.getMaxPartyMembers() + " players).");
        }
        if (!social.inviteToParty(player, target)) {
            return refuse(source, "Could not invite " + target.getScoreboardName() + " to your party.");
        }
        tell(target, player.getScoreboardName() + " invited you to their party. Use /fc p accept " + player.getScoreboardName() + " to join.");
        return done(source, "Invited " + target.getScoreboardName() + " to your party.");
    }

    private static int acceptPartyInvite(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        UUID inviter = social.resolveKnownPlayerUuid(server, name);
        // The invite is looked up on the party the named player belongs to. Naming any member of
        // the inviting party therefore finds the same invite, not only the member who sent it.
        SocialManager.PartyData party = inviter == null ? null : social.getParty(inviter);
        if (party == null || !party.invited().contains(player.getUUID())) {
            return refuse(source, "You have no party invite from " + name + ".");
        }
        // An invite is only a reason to refuse once it is confirmed to exist, so a player with no
        // invite gets that message even while already in a party.
        if (social.getParty(player.getUUID()) != null) {
            return refuse(source, "You are already in a party. Leave it first with /fc p leave.");
        }
        String leaderName = social.resolveName(server, party.leader());
        if (social.isPartyFull(inviter)) {
            return refuse(source, leaderName + "'s party is full.");
        }
        // The member list is copied before the accept. The "joined" notice then goes only to the
        // members who were there before, and the player who joined gets the done message instead.
        List<UUID> members = List.copyOf(party.members());
        if (!social.acceptPartyInvite(player, inviter)) {
            return refuse(source, "Could not join " + leaderName + "'s party.");
        }
        tellAll(server, members, player.getScoreboardName() + " joined the party.");
        return done(source, "You joined " + leaderName + "'s party.");
    }

    private static int kickFromParty(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        SocialManager.PartyData party = social.getParty(player.getUUID());
        if (party == null) {
            return refuse(source, "You are not in a party.");
        }
        // Only the leader can kick. A non-leader gets this refusal even when naming someone
        // outside the party.
        if (!party.leader().equals(player.getUUID())) {
            return refuse(source, "Only the party leader can kick players.");
        }
        UUID target = social.resolveKnownPlayerUuid(server, name);
        if (target == null || !party.members().contains(target)) {
            return refuse(source, name + " is not in your party.");
        }
        // The self check comes after the membership check, because the leader is found among the
        // party's members.
        if (target.equals(player.getUUID())) {
            return refuse(source, "You cannot kick yourself. Use /fc p leave instead.");
        }
        // The target's name is resolved before the kick, while the target still belongs to the
        // party.
        String targetName = social.resolveName(server, target);
        if (!social.kickFromParty(player.getUUID(), target)) {
            return refuse(source, "Could not kick " + targetName + " from the party.");
        }
        // The kicked player is told directly. The notice to the party that follows leaves out the
        // leader, who gets done.
        tell(server, target, "You were kicked from " + player.getScoreboardName() + "'s party.");
        tellAll(server, party.members(), targetName + " was kicked from the party.", player.getUUID());
        return done(source, "Kicked " + targetName + " from the party.");
    }

    private static int promotePartyLeader(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        SocialManager.PartyData party = social.getParty(player.getUUID());
        if (party == null) {
            return refuse(source, "You are not in a party.");
        }
        if (!party.leader().equals(player.getUUID())) {
            return refuse(source, "Only the party leader can promote players.");
        }
        UUID target = social.resolveKnownPlayerUuid(server, name);
        if (target == null || !party.members().contains(target)) {
            return refuse(source, name + " is not in your party.");
        }
        if (target.equals(player.getUUID())) {
            return refuse(source, "You are already the party leader.");
        }
        // The name is resolved before the promotion so that every message below uses the same
        // name.
        String targetName = social.resolveName(server, target);
        if (!social.promotePartyLeader(player.getUUID(), target)) {
            return refuse(source, "Could not promote " + targetName + ".");
        }
        tell(server, target, "You are now the party leader.");
        // The old leader and the new leader are skipped: the new leader got a personal line above
        // and the old leader gets done.
        for (UUID member : party.members()) {
            if (!member.equals(player.getUUID()) && !member.equals(target)) {
                tell(server, member, targetName + " is now the party leader.");
            }
        }
        return done(source, targetName + " is now the party leader.");
    }

    /** When the leader leaves, the longest-standing member leads, and the others are told who. */
    private static int leaveParty(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        SocialManager.PartyData party = social.getParty(player.getUUID());
        // leaveParty is called only when a party exists. Its failure shares the "not in a party"
        // message.
        if (party == null || !social.leaveParty(player.getUUID())) {
            return refuse(source, "You are not in a party.");
        }
        // remaining comes from the record fetched before leaving. The new leader is read from a
        // fresh getParty lookup of its first entry, and a null result means no hand-over text is
        // added.
        List<UUID> remaining = List.copyOf(party.members());
        SocialManager.PartyData after = remaining.isEmpty() ? null : social.getParty(remaining.get(0));
        // The leader is taken from the record read before leaving. For example, if leader L leaves
        // and remaining is [A, B] with A now leading, A reads "L left the party. You are now the
        // party leader." and B reads "… A is now the party leader."
        boolean handedOver = after != null && party.leader().equals(player.getUUID());
        for (UUID member : remaining) {
            String message = player.getScoreboardName() + " left the party.";
            if (handedOver) {
                message += member.equals(after.leader()) ? " You are now the party leader." : " " + social.resolveName(server, after.leader()) + " is now the party leader.";
            }
            tell(server, member, message);
        }
        return done(source, "You left the party.");
    }

    private static int createClan(CommandSourceStack source, String tag) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        // Surrounding spaces from the greedy argument are trimmed before validating, so " ABC " is
        // treated as "ABC".
        String requested = tag.trim();
        if (!ClanStore.isValidClanName(requested)) {
            return refuse(source, "Clan tags must be 2-5 visible characters.");
        }
        // Validation runs before the membership check, so a malformed tag is reported even for a
        // player who is already in a clan.
        if (store.getClanByMember(player.getUUID()) != null) {
            return refuse(source, "You are already in a clan.");
        }
        // Any false result from createClan is reported with the same message, which names a
        // duplicate tag only as a possible cause.
        if (!store.createClan(server, player.getUUID(), player.getScoreboardName(), requested)) {
            return refuse(source, "Could not create clan. That tag may already exist.");
        }
        // The player's visible prefix is synced only after the clan really exists.
        RenameClanPacket.syncVisiblePrefix(player);
        // Colour codes are stripped for the chat line. The stored tag keeps them.
        return done(source, "Created clan " + ClanStore.stripFormattingCodes(requested) + ".");
    }

    private static int inviteToClan(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        SocialManager social = SocialManager.getInstance();
        ClanStore.ClanData clan = store.getClanByMember(player.getUUID());
        if (clan == null) {
            return refuse(source, "You are not in a clan.");
        }
        // Clan leaders and moderators may invite; canInvite decides which players those are.
        if (!store.canInvite(player.getUUID())) {
            return refuse(source, "Only the clan leader or moderator can invite players.");
        }
        // Unlike party invites, the target is resolved among known players, so an offline player
        // can be invited and reads the invite when online.
        UUID target = social.resolveKnownPlayerUuid(server, name);
        if (target == null) {
            return refuse(source, "No player named " + name + " is known.");
        }
        String targetName = social.resolveName(server, target);
        if (clan.members().contains(target)) {
            return refuse(source, targetName + " is already in your clan.");
        }
        if (store.getClanByMember(target) != null) {
            return refuse(source, targetName + " is already in a clan.");
        }
        // Fullness is checked before the duplicate-invite check, so re-inviting into a full clan
        // reports that the clan is full.
        if (store.isClanFull(player.getUUID())) {
            return refuse(source, "Your clan is full (" + ClanStore.getMaxMembers() + " members).");
        }
        if (clan.invited().contains(target)) {
            return refuse(source, targetName + " is already invited to your clan.");
        }
        if (!store.invite(server, player.getUUID(), target, targetName)) {
            return refuse(source, "Could not invite " + targetName + " to your clan.");
        }
        String clanName = ClanStore.stripFormattingCodes(clan.name());
        // The accept command in the message uses the name without colour codes, so the invited
        // player can type it.
        tell(server, target, player.getScoreboardName() + " invited you to the clan " + clanName + ". Use /fc clan accept " + clanName + " to join.");
        return done(source, "Invited " + targetName + " to " + clanName + ".");
    }

    private static int acceptClanInvite(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        // The greedy argument is trimmed before the lookup, as in createClan.
        ClanStore.ClanData clan = store.getClanByName(name.trim());
        if (clan == null || !clan.invited().contains(player.getUUID())) {
            return refuse(source, "You have no invite from the clan " + ClanStore.stripFormattingCodes(name.trim()) + ".");
        }
        String clanName = ClanStore.stripFormattingCodes(clan.name());
        if (store.getClanByMember(player.getUUID()) != null) {
            return refuse(source, "You are already in a clan.");
        }
        // This is checked again at accept time, because the clan may have filled since the invite
        // was sent.
        if (store.isClanFull(clan.name())) {
            return refuse(source, "The clan " + clanName + " is full.");
        }
        // The members are copied before the accept, so the "joined" notice reaches only the
        // existing members.
        List<UUID> members = List.copyOf(clan.members());
        if (!store.acceptInvite(server, player.getUUID(), clan.name())) {
            return refuse(source, "Could not join the clan " + clanName + ".");
        }
        RenameClanPacket.syncVisiblePrefix(player);
        tellAll(server, members, player.getScoreboardName() + " joined the clan.");
        return done(source, "You joined the clan " + clanName + ".");
    }

    private static int kickFromClan(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        SocialManager social = SocialManager.getInstance();
        ClanStore.ClanData clan = store.getClanByMember(player.getUUID());
        if (clan == null) {
            return refuse(source, "You are not in a clan.");
        }
        // A coarse gate for leader or moderator. The rule for each target is left to canKick
        // below.
        if (!player.getUUID().equals(clan.leader()) && !store.isModerator(player.getUUID())) {
            return refuse(source, "Only the clan leader or moderator can kick members.");
        }
        UUID target = social.resolveKnownPlayerUuid(server, name);
        if (target == null || !clan.members().contains(target)) {
            return refuse(source, name + " is not in your clan.");
        }
        // The self check follows the membership check, because the caller is found among the
        // members.
        if (target.equals(player.getUUID())) {
            return refuse(source, "You cannot kick yourself. Use /fc clan leave instead.");
        }
        String targetName = social.resolveName(server, target);
        if (!store.canKick(player.getUUID(), target)) {
            return refuse(source, "You cannot kick " + targetName + ".");
        }
        // The clan name is captured before the kick, for the message sent to the kicked player.
        String clanName = ClanStore.stripFormattingCodes(clan.name());
        if (!store.kickMember(server, player.getUUID(), target)) {
            return refuse(source, "Could not kick " + targetName + " from the clan.");
        }
        // The prefix is synced only for a kicked player who is online. tell below also does
        // nothing for null, so an offline player gets no message.
        ServerPlayer kicked = server.getPlayerList().getPlayer(target);
        if (kicked != null) {
            RenameClanPacket.syncVisiblePrefix(kicked);
        }
        tell(kicked, "You were kicked from the clan " + clanName + ".");
        return done(source, "Kicked " + targetName + " from the clan.");
    }

    /** A member becomes moderator; the moderator becomes leader, and the leader moderator. */
    private static int promoteInClan(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        SocialManager social = SocialManager.getInstance();
        ClanStore.ClanData clan = store.getClanByMember(player.getUUID());
        if (clan == null) {
            return refuse(source, "You are not in a clan.");
        }
        if (!player.getUUID().equals(clan.leader())) {
            return refuse(source, "Only the clan leader can promote members.");
        }
        UUID target = social.resolveKnownPlayerUuid(server, name);
        if (target == null || !clan.members().contains(target)) {
            return refuse(source, name + " is not in your clan.");
        }
        if (target.equals(player.getUUID())) {
            return refuse(source, "You are already the clan leader.");
        }
        String targetName = social.resolveName(server, target);
        // Computed before the transfer, because the swap it performs can change who
        // clan.moderator() names. Promoting the moderator makes them leader, and promoting a plain
        // member makes them moderator.
        boolean toLeader = target.equals(clan.moderator());
        if (!store.transferLeadership(server, player.getUUID(), target)) {
            return refuse(source, "Could not promote " + targetName + ".");
        }
        String clanName = ClanStore.stripFormattingCodes(clan.name());
        if (toLeader) {
            tell(server, target, "You are now the leader of the clan " + clanName + ".");
            // The old leader (the caller) and the new leader are skipped; both got their own
            // messages.
            for (UUID member : clan.members()) {
                if (!member.equals(player.getUUID()) && !member.equals(target)) {
                    tell(server, member, targetName + " is now the leader of the clan " + clanName + ".");
                }
            }
            return done(source, targetName + " is now the clan leader, and you are its moderator.");
        }
        // A promotion to moderator is told only to the target and the caller.
        tell(server, target, "You are now a moderator of the clan " + clanName + ".");
        return done(source, targetName + " is now a clan moderator.");
    }

    private static int leaveClan(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        ClanStore.ClanData clan = store.getClanByMember(player.getUUID());
        if (clan == null) {
            return refuse(source, "You are not in a clan.");
        }
        // Whether the player was leader is captured before leaving, since afterwards clan.leader()
        // names someone else.
        boolean wasLeader = player.getUUID().equals(clan.leader());
        if (!store.leaveClan(server, player.getUUID())) {
            return refuse(source, "Could not leave the clan.");
        }
        // The prefix is synced after leaving so that it is removed.
        RenameClanPacket.syncVisiblePrefix(player);
        // The clan data is live: after a leader leaves, it names the successor.
        for (UUID member : clan.members()) {
            String message = player.getScoreboardName() + " left the clan.";
            if (wasLeader) {
                message += member.equals(clan.leader()) ? " You are now the clan leader." : " " + SocialManager.getInstance().resolveName(server, clan.leader()) + " is now the clan leader.";
            }
            tell(server, member, message);
        }
        return done(source, "You left the clan " + ClanStore.stripFormattingCodes(clan.name()) + ".");
    }

    private static int disbandClan(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        ClanStore store = ClanStore.getInstance();
        ClanStore.ClanData clan = store.getClanByMember(player.getUUID());
        if (clan == null) {
            return refuse(source, "You are not in a clan.");
        }
        if (!player.getUUID().equals(clan.leader())) {
            return refuse(source, "Only the clan leader can disband the clan.");
        }
        // The member list and the name are copied first, because after disband the clan record no
        // longer gives a reliable source for either.
        List<UUID> members = List.copyOf(clan.members());
        String clanName = ClanStore.stripFormattingCodes(clan.name());
        if (!store.disband(server, player.getUUID())) {
            return refuse(source, "Could not disband the clan " + clanName + ".");
        }
        // Every online member's prefix is synced, the leader's included, since the leader is in
        // the copied list.
        for (UUID member : members) {
            ServerPlayer online = server.getPlayerList().getPlayer(member);
            if (online != null) {
                RenameClanPacket.syncVisiblePrefix(online);
            }
        }
        // The leader is left out because they receive the done message.
        tellAll(server, members, "The clan " + clanName + " was disbanded.", player.getUUID());
        return done(source, "Disbanded the clan " + clanName + ".");
    }

    /** Invites the named player to trade, or opens the trade when that player invited this one. */
    private static int trade(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        TradeManager trades = TradeManager.getInstance();
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            return refuse(source, "No online player named " + name + ".");
        }
        if (target.getUUID().equals(player.getUUID())) {
            return refuse(source, "You cannot trade with yourself.");
        }
        // The first argument is the player being invited. If the target already invited this
        // player, the command accepts rather than inviting back.
        if (trades.hasInvite(player.getUUID(), target.getUUID())) {
            // The trade manager sends the open trade to both players.
            if (trades.acceptInvite(server, player, target.getUUID()) == null) {
                return refuse(source, "Could not open the trade with " + target.getScoreboardName() + ".");
            }
            tell(target, player.getScoreboardName() + " accepted your trade invite.");
            return done(source, "Opened a trade with " + target.getScoreboardName() + ".");
        }
        // The arguments are reversed: this player already invited the target, so a second invite
        // is refused.
        if (trades.hasInvite(target.getUUID(), player.getUUID())) {
            return refuse(source, "You already sent a trade invite to " + target.getScoreboardName() + ".");
        }
        // A false result is reported as an open trade or invite on either side, the only refusal
        // left after the checks above.
        if (!trades.invite(player, target)) {
            return refuse(source, "You or " + target.getScoreboardName() + " already have a trade or a trade invite open.");
        }
        tell(target, player.getScoreboardName() + " wants to trade with you. Use /fc trade " + player.getScoreboardName()
                + " to accept or /fc trade deny " + player.getScoreboardName() + " to decline.");
        return done(source, "Sent a trade invite to " + target.getScoreboardName() + ".");
    }

    private static int denyTrade(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        SocialManager social = SocialManager.getInstance();
        // The inviter is resolved among known players, so an invite from a player who has gone
        // offline can still be declined.
        UUID inviter = social.resolveKnownPlayerUuid(server, name);
        if (inviter == null || !TradeManager.getInstance().denyInvite(player.getUUID(), inviter)) {
            return refuse(source, "You have no trade invite from " + name + ".");
        }
        // An offline inviter is skipped by tell.
        tell(server, inviter, player.getScoreboardName() + " declined your trade invite.");
        return done(source, "Declined the trade invite from " + social.resolveName(server, inviter) + ".");
    }

    /** Sends the player, or the party the player leads, to a lobby of the mode. */
    private static int joinLobby(CommandSourceStack source, String mode) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        MinecraftServer server = source.getServer();
        // Lower-casing with Locale.ROOT lets "DOM" match "dom" whatever the server's default
        // locale, for example the Turkish dotless i.
        String key = mode.toLowerCase(Locale.ROOT);
        if (!lobbyModes().contains(key)) {
            // The message echoes the mode as typed, not the lower-cased key.
            return refuse(source, "Unknown game mode " + mode + ". Use one of: " + String.join(", ", lobbyModes()) + ".");
        }
        SocialManager social = SocialManager.getInstance();
        // Any refusal for a party member happens before the manager is looked up.
        if (social.getParty(player.getUUID()) != null && !social.isPartyLeader(player.getUUID())) {
            return refuse(source, "Only the party leader can choose a lobby for the party.");
        }
        // Only this manager type can place players, as in MatchCompat.
        ip<?, ?, ?> rawManager = a.a() != null ? a.a().a() : null;
        // A null manager fails the pattern match too, so a missing instance and a manager of
        // another type give the same refusal.
        if (!(rawManager instanceof un manager)) {
            return refuse(source, "Lobbies are not available right now.");
        }
        // The random pick is made once, before the loop, so a whole party lands in one mode. For
        // example, nextInt(8) returning 2 picks "ffa".
        String chosen = key.equals(RANDOM_MODE) ? GAME_MODES.get(ThreadLocalRandom.current().nextInt(GAME_MODES.size())) : key;
        for (ServerPlayer member : playersToMove(server, player)) {
            // Only online party members are moved. Offline members are left where they are.
            manager.joinLobby(member.getUUID(), chosen);
            if (member != player) {
                tell(member, "Your party is joining the " + chosen + " lobby.");
            }
        }
        return done(source, "Joining the " + chosen + " lobby.");
    }

    private static int openConfig(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // A console source fails in getPlayerOrException before this permission check runs.
        if (!PermissionCompat.hasAdminAccess(source)) {
            return refuse(source, "You do not have permission to edit FrontCore config.");
        }
        // The snapshot is taken from the config as it stands now; the screen opens on the client
        // only.
        PacketDistributor.sendToPlayer(player, new OpenAdminConfigScreenPacket(AdminConfigSnapshot.from(MercFrontCoreConfigManager.get())));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * A separate interface because BiFunction cannot throw the checked CommandSyntaxException that
     * the handlers declare.
     */
    private interface PlayerAction {
        int run(CommandSourceStack source, String name) throws CommandSyntaxException;
    }

    /** A player-name argument (one word) that runs the action with the name typed. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> player(
            SuggestionProvider<CommandSourceStack> suggestions, PlayerAction action) {
        // The argument name must equal the one read in getString. word() stops at the first space,
        // so the name is one token.
        return Commands.argument("player", StringArgumentType.word())
                .suggests(suggestions)
                .executes(context -> action.run(context.getSource(), StringArgumentType.getString(context, "player")));
    }

    /** Suggests the names a suggest* method gives for the player running the command. */
    private static SuggestionProvider<CommandSourceStack> names(BiFunction<MinecraftServer, UUID, List<String>> names) {
        // This runs on each completion request, so suggestions follow the current friends,
        // parties, clans and invites.
        return (context, builder) -> {
            // getPlayer, unlike getPlayerOrException, returns null for a console source, which
            // here gives no suggestions rather than an error.
            ServerPlayer player = context.getSource().getPlayer();
            return SharedSuggestionProvider.suggest(player == null ? List.of() : names.apply(context.getSource().getServer(), player.getUUID()), builder);
        };
    }

    /** Pending requests first, then the other online players who are not friends yet. */
    private static List<String> suggestFriendAddNames(MinecraftServer server, UUID playerUuid) {
        SocialManager social = SocialManager.getInstance();
        // The list is copied into a mutable ArrayList because addOnlineNames appends to it.
        List<String> names = new ArrayList<>(social.suggestIncomingFriendRequestNames(server, playerUuid));
        List<UUID> friends = social.getFriends(playerUuid);
        // Current friends are filtered out. The pending requesters already listed are also
        // skipped, because addOnlineNames checks for names already present.
        addOnlineNames(server, playerUuid, names, uuid -> !friends.contains(uuid));
        return names;
    }

    /** The player who invited this one first, then the other online players. */
    private static List<String> suggestTradeNames(MinecraftServer server, UUID playerUuid) {
        List<String> names = new ArrayList<>(TradeManager.getInstance().suggestIncomingInviteNames(server, playerUuid));
        // Every other online player is accepted, so the inviter appears once, at the front.
        addOnlineNames(server, playerUuid, names, uuid -> true);
        return names;
    }

    private static void addOnlineNames(MinecraftServer server, UUID playerUuid, List<String> names, Predicate<UUID> filter) {
        List<String> online = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            // The caller is excluded, and so is any name already present. That check is exact
            // string equality, so it depends on letter case.
            if (!other.getUUID().equals(playerUuid) && filter.test(other.getUUID()) && !names.contains(other.getScoreboardName())) {
                online.add(other.getScoreboardName());
            }
        }
        // Only the appended names are sorted, without regard to case. The leading entries keep
        // their order; for example ["Zed"] plus online "bob", "Alex", "Zed" becomes ["Zed",
        // "Alex", "bob"].
        online.sort(String::compareToIgnoreCase);
        names.addAll(online);
    }

    private static List<String> lobbyModes() {
        // A new list is built on each call: "random" first, then the eight GAME_MODES keys, nine
        // entries in all.
        List<String> modes = new ArrayList<>();
        modes.add(RANDOM_MODE);
        modes.addAll(GAME_MODES);
        return modes;
    }

    /** The player alone, or every online member of the party the player is in. */
    private static List<ServerPlayer> playersToMove(MinecraftServer server, ServerPlayer player) {
        SocialManager.PartyData party = SocialManager.getInstance().getParty(player.getUUID());
        if (party == null) {
            // Without a party, only the player moves.
            return List.of(player);
        }
        List<ServerPlayer> members = new ArrayList<>();
        // Offline members are dropped, so the list may be shorter than the party.
        for (UUID member : party.members()) {
            ServerPlayer online = server.getPlayerList().getPlayer(member);
            if (online != null) {
                members.add(online);
            }
        }
        return members;
    }

    private static int done(CommandSourceStack source, String message) {
        // The false flag keeps the line from being relayed to operators; only the source sees it.
        source.sendSuccess(() -> Component.literal(message), false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The returned 0 tells Brigadier the command did not succeed. Refusals are messages, not
     * exceptions.
     */
    private static int refuse(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }

    /** Offline players (null) are skipped. */
    private static void tell(ServerPlayer player, String message) {
        if (player != null) {
            player.displayClientMessage(Component.literal(message), false);
        }
    }

    private static void tell(MinecraftServer server, UUID uuid, String message) {
        // An offline UUID yields null, which the overload above ignores.
        tell(server.getPlayerList().getPlayer(uuid), message);
    }

    private static void tellAll(MinecraftServer server, Iterable<UUID> players, String message) {
        for (UUID uuid : players) {
            tell(server, uuid, message);
        }
    }

    private static void tellAll(MinecraftServer server, Iterable<UUID> players, String message, UUID except) {
        for (UUID uuid : players) {
            // One player, typically the one who ran the command and receives done, is left out of
            // the notice.
            if (!uuid.equals(except)) {
                tell(server, uuid, message);
            }
        }
    }
}
