/*
 * Tells the client which kill card frame one player, given by UUID, has set; the handler records
 * that mapping in AddonClientData on the client's main thread.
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

public record PlayerKillCardFrameSyncPacket(UUID playerUuid, String frameId) implements CustomPacketPayload {
    public static final Type<PlayerKillCardFrameSyncPacket> ID = new Type<>(AddonConstants.id("player_kill_card_frame_sync"));
    /**
     * UUID first, then the frame id as a UTF-8 string; both encoder and decoder follow this order,
     * so changing it on one side breaks decoding.
     */
    public static final StreamCodec<ByteBuf, PlayerKillCardFrameSyncPacket> PACKET_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            PlayerKillCardFrameSyncPacket::playerUuid,
            ByteBufCodecs.STRING_UTF8,
            PlayerKillCardFrameSyncPacket::frameId,
            PlayerKillCardFrameSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final PlayerKillCardFrameSyncPacket packet, final IPayloadContext context) {
        // Runs through enqueueWork so the client store is updated on the main thread rather than
        // the network thread.
        context.enqueueWork(() -> AddonClientData.getInstance().setPlayerKillCardFrame(packet.playerUuid(), packet.frameId()));
    }
}
