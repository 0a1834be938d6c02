/*
 * Carries a built leaderboard from server to client: a period id plus ordered rows of username,
 * UUID, XP and rank texture. The client handler passes the rows to AddonClientData keyed by that
 * period id.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LeaderboardResponsePacket(String periodId, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<LeaderboardResponsePacket> ID = new Type<>(AddonConstants.id("leaderboard_response"));

    /**
     * Fields are written in the listed order (username, UUID, XP, rank texture) and read back in
     * the same order, so reordering one side alone corrupts every row. XP is a var-int, so small
     * values take one byte and negative ones take five.
     */
    private static final StreamCodec<ByteBuf, Entry> ENTRY_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            Entry::username,
            UUIDUtil.STREAM_CODEC,
            Entry::uuid,
            ByteBufCodecs.VAR_INT,
            Entry::xp,
            ByteBufCodecs.STRING_UTF8,
            Entry::rankTexture,
            Entry::new);

    /**
     * The entry list is written as a var-int count followed by each row and decoded into an
     * ObjectArrayList, so row order survives the round trip.
     */
    public static final StreamCodec<ByteBuf, LeaderboardResponsePacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            LeaderboardResponsePacket::periodId,
            ByteBufCodecs.collection(ObjectArrayList::new, ENTRY_CODEC),
            LeaderboardResponsePacket::entries,
            LeaderboardResponsePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final LeaderboardResponsePacket packet, final IPayloadContext context) {
        // Hands the decoded list straight to the client store, keyed by the period id sent in the
        // reply.
        AddonClientData.getInstance().setLeaderboard(packet.periodId(), packet.entries());
    }

    public record Entry(String username, UUID uuid, int xp, String rankTexture) {
    }
}
