/*
 * Equips a kill card frame for the sending player and announces the change. The store is read
 * before and after the frame is set, and nothing is saved or sent when the equipped value is
 * unchanged, compared case-insensitively. After a successful save, the player receives their full
 * frame data and every player receives the newly equipped frame id.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.KillCardFrameStore;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectPlayerKillCardFramePacket(String frameId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SelectPlayerKillCardFramePacket> ID =
            new CustomPacketPayload.Type<>(AddonConstants.id("select_player_kill_card_frame"));

    public static final StreamCodec<ByteBuf, SelectPlayerKillCardFramePacket> PACKET_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    SelectPlayerKillCardFramePacket::frameId,
                    SelectPlayerKillCardFramePacket::new
            );

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(SelectPlayerKillCardFramePacket packet, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            KillCardFrameStore store = KillCardFrameStore.getInstance();
            String previous = store.getEquippedFrame(player.getUUID());
            store.setEquippedFrame(player.getUUID(), packet.frameId());
            // The id read back from the store after setting, rather than packet.frameId(), is what
            // gets compared and broadcast.
            String current = store.getEquippedFrame(player.getUUID());
            if (previous.equalsIgnoreCase(current)) {
                return;
            }
            // On a failed save the in-memory change stays, but no client is told about it.
            if (!store.save(player.getServer())) {
                return;
            }
            PacketDistributor.sendToPlayer(player, store.toPacket(player.getUUID()));
            PacketDistributor.sendToAllPlayers(new PlayerKillCardFrameSyncPacket(player.getUUID(), current));
        }
    }
}
