/*
 * Carries one player's replay aiming flag from the server to the client and records it in the
 * client-side data store. The handler does not touch the store on the network thread; it queues
 * the update through the payload context's main-thread work queue.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerReplayAimStateSyncPacket(UUID playerUuid, boolean aiming) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PlayerReplayAimStateSyncPacket> ID =
            new CustomPacketPayload.Type<>(AddonConstants.id("player_replay_aim_state_sync"));

    /**
     * The order of the codec's fields fixes the wire layout: the UUID comes first, then a single
     * boolean, and both sides must encode in the same order.
     */
    public static final StreamCodec<ByteBuf, PlayerReplayAimStateSyncPacket> PACKET_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, PlayerReplayAimStateSyncPacket::playerUuid,
                    ByteBufCodecs.BOOL, PlayerReplayAimStateSyncPacket::aiming,
                    PlayerReplayAimStateSyncPacket::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @SuppressWarnings("DataFlowIssue")
    public static void handleClient(PlayerReplayAimStateSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> AddonClientData.getInstance().setReplayAimState(packet.playerUuid(), packet.aiming()));
    }
}
