/*
 * Sends the client the kill card frame the player has selected and the ids of all frames they own;
 * the handler gives the whole packet to AddonClientData on the main thread.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerKillCardFrameStatePacket(String selectedFrame, List<String> ownedFrames) implements CustomPacketPayload {
    public static final Type<PlayerKillCardFrameStatePacket> ID = new Type<>(AddonConstants.id("player_kill_card_frame_state"));
    /**
     * Owned frames are written as a var-int count followed by UTF-8 strings, which keeps list
     * order and any duplicates.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRING_LIST_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    /**
     * The selected frame is written before the owned list, and decoding must follow that same
     * order.
     */
    public static final StreamCodec<ByteBuf, PlayerKillCardFrameStatePacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            PlayerKillCardFrameStatePacket::selectedFrame,
            STRING_LIST_CODEC,
            PlayerKillCardFrameStatePacket::ownedFrames,
            PlayerKillCardFrameStatePacket::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final PlayerKillCardFrameStatePacket packet, final IPayloadContext context) {
        // The packet itself, not its separate fields, is passed on, so the client store reads both
        // selectedFrame and ownedFrames from it.
        context.enqueueWork(() -> AddonClientData.getInstance().setOwnedKillCardFrames(packet));
    }
}
