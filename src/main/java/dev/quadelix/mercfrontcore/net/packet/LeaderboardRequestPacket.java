/*
 * Serves a client's request for leaderboard data. The client sends a period id, and the server
 * resolves it to a LeaderboardPeriod and builds the rows with LeaderboardManager. The server then
 * sends those rows back to the same player as a LeaderboardResponsePacket.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.LeaderboardManager;
import dev.quadelix.mercfrontcore.data.LeaderboardPeriod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LeaderboardRequestPacket(String periodId) implements CustomPacketPayload {
    public static final Type<LeaderboardRequestPacket> ID = new Type<>(AddonConstants.id("leaderboard_request"));
    /**
     * The only field is written as one UTF-8 string, so the period id travels exactly as the
     * client chose it.
     */
    public static final StreamCodec<ByteBuf, LeaderboardRequestPacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            LeaderboardRequestPacket::periodId,
            LeaderboardRequestPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(final LeaderboardRequestPacket packet, final IPayloadContext context) {
        // A context without a ServerPlayer gets no reply, because the answer needs both a target
        // player and that player's server.
        if (!(context.player() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        final LeaderboardPeriod period = LeaderboardPeriod.fromId(packet.periodId());
        // The reply carries period.id() rather than the raw request id, so the client files the
        // rows under the id the server actually resolved.
        PacketDistributor.sendToPlayer(
                serverPlayer,
                new LeaderboardResponsePacket(period.id(), LeaderboardManager.build(serverPlayer.getServer(), period)));
    }
}
