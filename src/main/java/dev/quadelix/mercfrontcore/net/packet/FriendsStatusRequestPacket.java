/*
 * Answers an empty client request by building a full social snapshot for the requesting player and
 * sending it back as one FriendsStatusResponsePacket. handleServer walks, in turn, the requester's
 * friends, the members of their party, incoming party invites, the members of their clan, and
 * incoming clan invites. Membership comes from SocialManager and ClanStore, and online state comes
 * from the server's player list. Each row gets a display prefix and a rank texture from
 * resolveRankTexture, and the clan total comes from resolveClanXp; nothing is cached, so every
 * request rebuilds every list.
 */
package dev.quadelix.mercfrontcore.net.packet;

import com.boehmod.bflib.cloud.common.player.PlayerRank;
import com.boehmod.blockfront.a;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.uH;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.PlayerXpStore;
import dev.quadelix.mercfrontcore.server.LuckPermsPrefixCompat;
import dev.quadelix.mercfrontcore.server.SocialManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries no data: the unit codec writes nothing and always decodes to the same instance, so the
 * packet acts only as a trigger.
 */
public record FriendsStatusRequestPacket() implements CustomPacketPayload {
    public static final Type<FriendsStatusRequestPacket> ID = new Type<>(AddonConstants.id("friends_status_request"));
    public static final StreamCodec<ByteBuf, FriendsStatusRequestPacket> PACKET_CODEC =
            StreamCodec.unit(new FriendsStatusRequestPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(FriendsStatusRequestPacket packet, IPayloadContext context) {
        // A request whose context has no ServerPlayer is dropped without a reply.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        SocialManager social = SocialManager.getInstance();
        SocialManager.PartyData requesterParty = social.getParty(player.getUUID());
        // A player can drive party actions when not in a party or when leading one. A plain party
        // member gets false here, which forces canInvite and canJoin to false on every friend row
        // below.
        boolean requesterCanControlParty = requesterParty == null || social.isPartyLeader(player.getUUID());

        List<FriendsStatusResponsePacket.Entry> entries = new ArrayList<>();
        for (UUID friendUuid : social.getFriends(player.getUUID())) {
            ServerPlayer online = player.getServer().getPlayerList().getPlayer(friendUuid);
            // A non-null result means the player is in a game; the object is only passed back to
            // describeGame.
            Object gameWithPlayer = MercfrontcoreFriendJoinCompat.getGameWithPlayer(friendUuid);
            SocialManager.PartyData friendParty = social.getParty(friendUuid);
            // Parties are compared by id, and a null on either side means the two are never
            // counted as the same party.
            boolean sameParty = requesterParty != null && friendParty != null && requesterParty.id().equals(friendParty.id());
            // Offline players get an empty base prefix because the permission prefix is only read
            // from a live ServerPlayer; appendClanTag is still applied to that empty base.
            String prefix = ClanStore.getInstance().appendClanTag(friendUuid, online == null ? "" : LuckPermsPrefixCompat.getPrefix(online));
            String rankTexture = resolveRankTexture(player, friendUuid, online);
            // canInvite example: the requester leads a party and the friend is online and in no
            // party, so every check passes and it is true; once the friend joins any party,
            // including the requester's, it turns false. canJoin needs the friend online and in a
            // game, and ignores the friend's party.
            entries.add(new FriendsStatusResponsePacket.Entry(
                    social.resolveName(player.getServer(), friendUuid),
                    friendUuid,
                    online != null,
                    gameWithPlayer != null,
                    gameWithPlayer == null ? "" : MercfrontcoreFriendJoinCompat.describeGame(gameWithPlayer),
                    sameParty,
                    online != null && requesterCanControlParty && !sameParty && friendParty == null,
                    online != null && gameWithPlayer != null && requesterCanControlParty,
                    prefix,
                    rankTexture
            ));
        }

        List<FriendsStatusResponsePacket.PartyMemberEntry> partyMembers = new ArrayList<>();
        // The member list includes the requester, whose row is marked by the self field.
        if (requesterParty != null) {
            for (UUID memberUuid : requesterParty.members()) {
                ServerPlayer online = player.getServer().getPlayerList().getPlayer(memberUuid);
                Object gameWithPlayer = MercfrontcoreFriendJoinCompat.getGameWithPlayer(memberUuid);
                partyMembers.add(new FriendsStatusResponsePacket.PartyMemberEntry(
                        social.resolveName(player.getServer(), memberUuid),
                        memberUuid,
                        online != null,
                        gameWithPlayer != null,
                        gameWithPlayer == null ? "" : MercfrontcoreFriendJoinCompat.describeGame(gameWithPlayer),
                        ClanStore.getInstance().appendClanTag(memberUuid, online == null ? "" : LuckPermsPrefixCompat.getPrefix(online)),
                        resolveRankTexture(player, memberUuid, online),
                        requesterParty.leader().equals(memberUuid),
                        player.getUUID().equals(memberUuid)
                ));
            }
        }

        List<FriendsStatusResponsePacket.PartyInviteEntry> partyInvites = new ArrayList<>();
        // Invites are keyed by the inviting leader, who may be offline; in that case the prefix is
        // only what appendClanTag adds to an empty base.
        for (UUID leaderUuid : social.getIncomingPartyInviteLeaders(player.getUUID())) {
            ServerPlayer online = player.getServer().getPlayerList().getPlayer(leaderUuid);
            partyInvites.add(new FriendsStatusResponsePacket.PartyInviteEntry(
                    social.resolveName(player.getServer(), leaderUuid),
                    leaderUuid,
                    ClanStore.getInstance().appendClanTag(leaderUuid, online == null ? "" : LuckPermsPrefixCompat.getPrefix(online)),
                    resolveRankTexture(player, leaderUuid, online)
            ));
        }

        ClanStore clanStore = ClanStore.getInstance();
        ClanStore.ClanData requesterClan = clanStore.getClanByMember(player.getUUID());
        List<FriendsStatusResponsePacket.ClanMemberEntry> clanMembers = new ArrayList<>();
        // Stays 0 when the requester has no clan, and is sent alongside an empty clan name.
        int clanXp = 0;
        if (requesterClan != null) {
            clanXp = resolveClanXp(player, requesterClan);
            for (UUID memberUuid : requesterClan.members()) {
                ServerPlayer online = player.getServer().getPlayerList().getPlayer(memberUuid);
                Object gameWithPlayer = MercfrontcoreFriendJoinCompat.getGameWithPlayer(memberUuid);
                // Unlike friend and party rows, clan rows send the bare permission prefix with no
                // clan tag appended. The moderator check calls equals on the member's UUID, so a
                // clan with a null moderator marks nobody.
                clanMembers.add(new FriendsStatusResponsePacket.ClanMemberEntry(
                        social.resolveName(player.getServer(), memberUuid),
                        memberUuid,
                        online != null,
                        gameWithPlayer != null,
                        gameWithPlayer == null ? "" : MercfrontcoreFriendJoinCompat.describeGame(gameWithPlayer),
                        online == null ? "" : LuckPermsPrefixCompat.getPrefix(online),
                        resolveRankTexture(player, memberUuid, online),
                        requesterClan.leader().equals(memberUuid),
                        memberUuid.equals(requesterClan.moderator()),
                        player.getUUID().equals(memberUuid)
                ));
            }
        }
        List<FriendsStatusResponsePacket.ClanInviteEntry> clanInvites = new ArrayList<>();
        // Each suggested name is looked up again, and a name with no matching clan is skipped
        // rather than sent.
        for (String clanName : clanStore.suggestIncomingInvites(player.getServer(), player.getUUID())) {
            ClanStore.ClanData clan = clanStore.getClanByName(clanName);
            if (clan == null) {
                continue;
            }
            UUID leaderUuid = clan.leader();
            ServerPlayer online = player.getServer().getPlayerList().getPlayer(leaderUuid);
            clanInvites.add(new FriendsStatusResponsePacket.ClanInviteEntry(
                    clan.name(),
                    leaderUuid,
                    social.resolveName(player.getServer(), leaderUuid),
                    online == null ? "" : LuckPermsPrefixCompat.getPrefix(online),
                    resolveRankTexture(player, leaderUuid, online)
            ));
        }

        // Argument order must follow the response record's component order, which is also the
        // order its codec writes to the wire.
        PacketDistributor.sendToPlayer(player, new FriendsStatusResponsePacket(
                entries,
                partyMembers,
                partyInvites,
                requesterParty != null && requesterParty.leader().equals(player.getUUID()),
                requesterClan == null ? "" : requesterClan.name(),
                clanXp,
                requesterClan != null && requesterClan.leader().equals(player.getUUID()),
                requesterClan != null && player.getUUID().equals(requesterClan.moderator()),
                clanMembers,
                clanInvites
        ));
    }

    // Online members use their live profile XP; everyone else falls back to the stored XP.
    private static int resolveClanXp(ServerPlayer requester, ClanStore.ClanData clan) {
        // Each member's XP is clamped at 0 before it is added, so a negative value cannot lower
        // the total; for example, 120, -5 and 300 sum to 420.
        int totalXp = 0;
        for (UUID memberUuid : clan.members()) {
            ServerPlayer online = requester.getServer().getPlayerList().getPlayer(memberUuid);
            if (online != null) {
                a blockFront = a.a();
                ip<?, ?, ?> manager = blockFront == null ? null : blockFront.a();
                // If any step of this chain gives null, the handler is not a uH, or no profile is
                // found, control falls through to the stored XP below instead of counting 0.
                if (manager != null && manager.a() instanceof uH dataHandler) {
                    hM profile = dataHandler.a(online);
                    if (profile != null) {
                        totalXp += Math.max(0, profile.getExp());
                        continue;
                    }
                }
            }
            // A member with no stored record adds nothing, so an unknown offline member counts as
            // 0.
            for (PlayerXpStore.StoredPlayerXp stored : PlayerXpStore.getInstance().readAllPlayers(requester.getServer())) {
                if (stored.uuid().equals(memberUuid)) {
                    totalXp += Math.max(0, stored.data().exp());
                    break;
                }
            }
        }
        // The final clamp keeps the total that is sent non-negative.
        return Math.max(0, totalXp);
    }

    /**
     * Offline players are ranked from their first matching PlayerXpStore record, online players
     * from their live profile. Unlike resolveClanXp, an online player whose profile cannot be
     * reached is ranked at 0 XP, not from the stored value. XP below 0 is clamped before the rank
     * lookup.
     */
    private static String resolveRankTexture(ServerPlayer requester, UUID playerUuid, ServerPlayer online) {
        int exp = 0;
        if (online == null) {
            for (PlayerXpStore.StoredPlayerXp stored : PlayerXpStore.getInstance().readAllPlayers(requester.getServer())) {
                if (stored.uuid().equals(playerUuid)) {
                    exp = stored.data().exp();
                    break;
                }
            }
            return PlayerRank.getRankFromEXP(Math.max(0, exp)).getTexture();
        }
        a blockFront = a.a();
        ip<?, ?, ?> manager = blockFront == null ? null : blockFront.a();
        if (manager != null && manager.a() instanceof uH dataHandler) {
            hM profile = dataHandler.a(online);
            if (profile != null) {
                exp = profile.getExp();
            }
        }
        return PlayerRank.getRankFromEXP(Math.max(0, exp)).getTexture();
    }
}
