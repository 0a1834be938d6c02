/*
 * Tells the client the prefix text of one player, given by UUID, and records it in AddonClientData
 * on the main thread.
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

public record PlayerPrefixSyncPacket(UUID playerUuid, String prefix) implements CustomPacketPayload {
    public static final Type<PlayerPrefixSyncPacket> ID = new Type<>(AddonConstants.id("player_prefix_sync"));

    /**
     * The wire form is the UUID followed by the prefix as a UTF-8 string; reordering the codec
     * fields on one side only breaks decoding.
     */
    public static final StreamCodec<ByteBuf, PlayerPrefixSyncPacket> PACKET_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            PlayerPrefixSyncPacket::playerUuid,
            ByteBufCodecs.STRING_UTF8,
            PlayerPrefixSyncPacket::prefix,
            PlayerPrefixSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final PlayerPrefixSyncPacket packet, final IPayloadContext context) {
        // Deferred with enqueueWork so that client data changes happen on the main game thread,
        // not the network thread.
        context.enqueueWork(() -> AddonClientData.getInstance().setPlayerPrefix(packet.playerUuid(), packet.prefix()));
    }
}
