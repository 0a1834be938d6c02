/*
 * Carries one player's social snapshot from the server to the client and stores it there. The
 * record holds five lists (friends, party members, party invites, clan members, clan invites) plus
 * party and clan role flags, the clan name and the clan XP. PACKET_CODEC writes each list as a
 * VarInt count followed by that many rows, with the scalar fields between them, and read consumes
 * them in exactly the same order. Each row type has its own write/read pair wrapped in a private
 * codec. On arrival, handleClient stores the whole packet in AddonClientData and, if a
 * FriendsScreen is open, tells it to refresh.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.screen.FriendsScreen;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FriendsStatusResponsePacket(
        List<Entry> entries,
        List<PartyMemberEntry> partyMembers,
        List<PartyInviteEntry> partyInvites,
        boolean partyLeader,
        String clanName,
        int clanXp,
        boolean clanLeader,
        boolean clanModerator,
        List<ClanMemberEntry> clanMembers,
        List<ClanInviteEntry> clanInvites
) implements CustomPacketPayload {
    /**
     * The identifier must match on both sides for the payload to be paired with this codec.
     */
    public static final Type<FriendsStatusResponsePacket> ID = new Type<>(AddonConstants.id("friends_status_response"));

    /**
     * ofMember takes the encoder as (value, buffer) and the decoder as a function of the buffer;
     * the lambdas adapt the static helpers' (entry, buffer) signatures to that shape.
     */
    private static final StreamCodec<ByteBuf, Entry> ENTRY_CODEC = StreamCodec.ofMember(
            (entry, buffer) -> writeEntry(entry, buffer),
            FriendsStatusResponsePacket::readEntry
    );
    private static final StreamCodec<ByteBuf, PartyMemberEntry> PARTY_MEMBER_CODEC = StreamCodec.ofMember(
            (entry, buffer) -> writePartyMember(entry, buffer),
            FriendsStatusResponsePacket::readPartyMember
    );
    private static final StreamCodec<ByteBuf, PartyInviteEntry> PARTY_INVITE_CODEC = StreamCodec.ofMember(
            (entry, buffer) -> writePartyInvite(entry, buffer),
            FriendsStatusResponsePacket::readPartyInvite
    );
    private static final StreamCodec<ByteBuf, ClanMemberEntry> CLAN_MEMBER_CODEC = StreamCodec.ofMember(
            (entry, buffer) -> writeClanMember(entry, buffer),
            FriendsStatusResponsePacket::readClanMember
    );
    private static final StreamCodec<ByteBuf, ClanInviteEntry> CLAN_INVITE_CODEC = StreamCodec.ofMember(
            (entry, buffer) -> writeClanInvite(entry, buffer),
            FriendsStatusResponsePacket::readClanInvite
    );

    /**
     * The whole-packet codec delegates to the instance write and static read below, so a component
     * added to the record has to go into both at the same position.
     */
    public static final StreamCodec<ByteBuf, FriendsStatusResponsePacket> PACKET_CODEC = StreamCodec.ofMember(
            (packet, buffer) -> packet.write(buffer),
            FriendsStatusResponsePacket::read
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(FriendsStatusResponsePacket packet, IPayloadContext context) {
        Minecraft client = Minecraft.getInstance();
        // The update is queued on the client's main thread so the stored data and the open screen
        // change together on that thread, not on the thread that delivered the packet.
        client.execute(() -> {
            AddonClientData.getInstance().setFriendsStatus(packet);
            // With any other screen open, or no screen at all, only the stored data changes.
            if (client.screen instanceof FriendsScreen screen) {
                screen.onFriendsStatusUpdated();
            }
        });
    }

    /**
     * Wire layout: friends, party members and party invites, then partyLeader, clanName, clanXp,
     * clanLeader and clanModerator, then clan members and clan invites. Each list is a VarInt
     * count followed by its rows, so an empty list takes a single zero byte.
     */
    private void write(ByteBuf buffer) {
        ByteBufCodecs.VAR_INT.encode(buffer, this.entries.size());
        for (Entry entry : this.entries) {
            ENTRY_CODEC.encode(buffer, entry);
        }
        ByteBufCodecs.VAR_INT.encode(buffer, this.partyMembers.size());
        for (PartyMemberEntry entry : this.partyMembers) {
            PARTY_MEMBER_CODEC.encode(buffer, entry);
        }
        ByteBufCodecs.VAR_INT.encode(buffer, this.partyInvites.size());
        for (PartyInviteEntry entry : this.partyInvites) {
            PARTY_INVITE_CODEC.encode(buffer, entry);
        }
        ByteBufCodecs.BOOL.encode(buffer, this.partyLeader);
        ByteBufCodecs.STRING_UTF8.encode(buffer, this.clanName);
        // A VarInt takes one byte for values from 0 to 127 and up to five bytes for larger ones.
        ByteBufCodecs.VAR_INT.encode(buffer, this.clanXp);
        ByteBufCodecs.BOOL.encode(buffer, this.clanLeader);
        ByteBufCodecs.BOOL.encode(buffer, this.clanModerator);
        ByteBufCodecs.VAR_INT.encode(buffer, this.clanMembers.size());
        for (ClanMemberEntry entry : this.clanMembers) {
            CLAN_MEMBER_CODEC.encode(buffer, entry);
        }
        ByteBufCodecs.VAR_INT.encode(buffer, this.clanInvites.size());
        for (ClanInviteEntry entry : this.clanInvites) {
            CLAN_INVITE_CODEC.encode(buffer, entry);
        }
    }

    private static FriendsStatusResponsePacket read(ByteBuf buffer) {
        // Each count is read first and used as the list's initial capacity; a count of 0 gives an
        // empty list and reads no rows.
        int entryCount = ByteBufCodecs.VAR_INT.decode(buffer);
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int index = 0; index < entryCount; index++) {
            entries.add(ENTRY_CODEC.decode(buffer));
        }
        int partyMemberCount = ByteBufCodecs.VAR_INT.decode(buffer);
        List<PartyMemberEntry> partyMembers = new ArrayList<>(partyMemberCount);
        for (int index = 0; index < partyMemberCount; index++) {
            partyMembers.add(PARTY_MEMBER_CODEC.decode(buffer));
        }
        int partyInviteCount = ByteBufCodecs.VAR_INT.decode(buffer);
        List<PartyInviteEntry> partyInvites = new ArrayList<>(partyInviteCount);
        for (int index = 0; index < partyInviteCount; index++) {
            partyInvites.add(PARTY_INVITE_CODEC.decode(buffer));
        }
        boolean partyLeader = ByteBufCodecs.BOOL.decode(buffer);
        String clanName = ByteBufCodecs.STRING_UTF8.decode(buffer);
        int clanXp = ByteBufCodecs.VAR_INT.decode(buffer);
        boolean clanLeader = ByteBufCodecs.BOOL.decode(buffer);
        boolean clanModerator = ByteBufCodecs.BOOL.decode(buffer);
        int clanMemberCount = ByteBufCodecs.VAR_INT.decode(buffer);
        List<ClanMemberEntry> clanMembers = new ArrayList<>(clanMemberCount);
        for (int index = 0; index < clanMemberCount; index++) {
            clanMembers.add(CLAN_MEMBER_CODEC.decode(buffer));
        }
        int clanInviteCount = ByteBufCodecs.VAR_INT.decode(buffer);
        List<ClanInviteEntry> clanInvites = new ArrayList<>(clanInviteCount);
        for (int index = 0; index < clanInviteCount; index++) {
            clanInvites.add(CLAN_INVITE_CODEC.decode(buffer));
        }
        return new FriendsStatusResponsePacket(entries, partyMembers, partyInvites, partyLeader, clanName, clanXp, clanLeader, clanModerator, clanMembers, clanInvites);
    }

    /**
     * This order is the friend row's wire format: ten fields, each boolean as one byte, each
     * string as UTF-8 behind a VarInt length, and the UUID as two longs.
     */
    private static void writeEntry(Entry entry, ByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.username);
        UUIDUtil.STREAM_CODEC.encode(buffer, entry.uuid);
        ByteBufCodecs.BOOL.encode(buffer, entry.online);
        ByteBufCodecs.BOOL.encode(buffer, entry.inMatch);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.matchLabel);
        ByteBufCodecs.BOOL.encode(buffer, entry.inYourParty);
        ByteBufCodecs.BOOL.encode(buffer, entry.canInvite);
        ByteBufCodecs.BOOL.encode(buffer, entry.canJoin);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.prefix);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.rankTexture);
    }

    /**
     * Java evaluates constructor arguments left to right, so these decode calls run in the order
     * listed and must stay aligned with writeEntry. Swapping two adjacent booleans on one side
     * would still parse but would put each value in the wrong flag.
     */
    private static Entry readEntry(ByteBuf buffer) {
        return new Entry(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                UUIDUtil.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer)
        );
    }

    /**
     * Party rows leave out the friend row's inYourParty, canInvite and canJoin flags and end with
     * leader and self.
     */
    private static void writePartyMember(PartyMemberEntry entry, ByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.username);
        UUIDUtil.STREAM_CODEC.encode(buffer, entry.uuid);
        ByteBufCodecs.BOOL.encode(buffer, entry.online);
        ByteBufCodecs.BOOL.encode(buffer, entry.inMatch);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.matchLabel);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.prefix);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.rankTexture);
        ByteBufCodecs.BOOL.encode(buffer, entry.leader);
        ByteBufCodecs.BOOL.encode(buffer, entry.self);
    }

    /**
     * Decodes in writePartyMember's order: two booleans after the UUID, then matchLabel, prefix
     * and rankTexture, then leader and self.
     */
    private static PartyMemberEntry readPartyMember(ByteBuf buffer) {
        return new PartyMemberEntry(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                UUIDUtil.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer)
        );
    }

    /**
     * Invite rows hold only the leader's name, UUID, prefix and rank texture.
     */
    private static void writePartyInvite(PartyInviteEntry entry, ByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.username);
        UUIDUtil.STREAM_CODEC.encode(buffer, entry.uuid);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.prefix);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.rankTexture);
    }

    /**
     * Reads the four fields in the same order writePartyInvite wrote them.
     */
    private static PartyInviteEntry readPartyInvite(ByteBuf buffer) {
        return new PartyInviteEntry(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                UUIDUtil.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer)
        );
    }

    /**
     * Same layout as a party member row, with a moderator flag placed between leader and self.
     */
    private static void writeClanMember(ClanMemberEntry entry, ByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.username);
        UUIDUtil.STREAM_CODEC.encode(buffer, entry.uuid);
        ByteBufCodecs.BOOL.encode(buffer, entry.online);
        ByteBufCodecs.BOOL.encode(buffer, entry.inMatch);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.matchLabel);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.prefix);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.rankTexture);
        ByteBufCodecs.BOOL.encode(buffer, entry.leader);
        ByteBufCodecs.BOOL.encode(buffer, entry.moderator);
        ByteBufCodecs.BOOL.encode(buffer, entry.self);
    }

    /**
     * The three trailing booleans are read as leader, moderator and self, matching
     * writeClanMember's order.
     */
    private static ClanMemberEntry readClanMember(ByteBuf buffer) {
        return new ClanMemberEntry(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                UUIDUtil.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer),
                ByteBufCodecs.BOOL.decode(buffer)
        );
    }

    /**
     * Clan invite rows start with the clan name, then identify the clan's leader by UUID and
     * username.
     */
    private static void writeClanInvite(ClanInviteEntry entry, ByteBuf buffer) {
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.clanName);
        UUIDUtil.STREAM_CODEC.encode(buffer, entry.leaderUuid);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.leaderUsername);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.prefix);
        ByteBufCodecs.STRING_UTF8.encode(buffer, entry.rankTexture);
    }

    /**
     * The first string read is the clan name and the second is the leader's username, as in
     * writeClanInvite.
     */
    private static ClanInviteEntry readClanInvite(ByteBuf buffer) {
        return new ClanInviteEntry(
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                UUIDUtil.STREAM_CODEC.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer),
                ByteBufCodecs.STRING_UTF8.decode(buffer)
        );
    }

    /**
     * One friend row. canInvite and canJoin are computed on the server from party state, and
     * matchLabel is an empty string whenever inMatch is false.
     */
    public record Entry(String username, UUID uuid, boolean online, boolean inMatch, String matchLabel, boolean inYourParty, boolean canInvite, boolean canJoin, String prefix, String rankTexture) {
    }

    /**
     * self marks the receiving player's own row in their party list.
     */
    public record PartyMemberEntry(String username, UUID uuid, boolean online, boolean inMatch, String matchLabel, String prefix, String rankTexture, boolean leader, boolean self) {
    }

    /**
     * One pending party invite, identified by the leader who sent it.
     */
    public record PartyInviteEntry(String username, UUID uuid, String prefix, String rankTexture) {
    }

    /**
     * Clan member row; when built on the server its prefix carries no clan tag, unlike friend,
     * party and party-invite rows.
     */
    public record ClanMemberEntry(String username, UUID uuid, boolean online, boolean inMatch, String matchLabel, String prefix, String rankTexture, boolean leader, boolean moderator, boolean self) {
    }

    /**
     * One pending clan invite, identified by the clan's name and its leader.
     */
    public record ClanInviteEntry(String clanName, UUID leaderUuid, String leaderUsername, String prefix, String rankTexture) {
    }
}
