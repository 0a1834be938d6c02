/*
 * Tells the client the clan tag of one player, identified by UUID; the handler records that pair
 * in AddonClientData.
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

public record PlayerClanTagSyncPacket(UUID playerUuid, String clanTag) implements CustomPacketPayload {
    public static final Type<PlayerClanTagSyncPacket> ID = new Type<>(AddonConstants.id("player_clan_tag_sync"));

    /**
     * Encodes the UUID first, then the tag as a UTF-8 string, and decoding reads them in the same
     * order; changing the order on only one side breaks every packet.
     */
    public static final StreamCodec<ByteBuf, PlayerClanTagSyncPacket> PACKET_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            PlayerClanTagSyncPacket::playerUuid,
            ByteBufCodecs.STRING_UTF8,
            PlayerClanTagSyncPacket::clanTag,
            PlayerClanTagSyncPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final PlayerClanTagSyncPacket packet, final IPayloadContext context) {
        // enqueueWork defers the store update to the client's main thread instead of the network
        // thread the handler is called on, keeping AddonClientData changes on one thread.
        context.enqueueWork(() -> AddonClientData.getInstance().setPlayerClanTag(packet.playerUuid(), packet.clanTag()));
    }
}
