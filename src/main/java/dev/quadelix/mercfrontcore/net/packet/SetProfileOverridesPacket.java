/*
 * Sends the server's full set of profile overrides, keyed by player UUID, to the client. The codec
 * writes and reads the whole map in one piece. On arrival, the handler queues its work for the
 * client's main thread, then replaces the contents of the shared override map in AddonCommonData.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.AddonCommonData;
import dev.quadelix.mercfrontcore.data.ProfileOverrideData;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Every profile override the client should know, replacing whatever it held.
 */
public record SetProfileOverridesPacket(Map<UUID, ProfileOverrideData> overrides) implements CustomPacketPayload {
    public static final Type<SetProfileOverridesPacket> ID = new Type<>(AddonConstants.id("set_profile_overrides"));
    /**
     * Decoding builds a fresh hash map, so entry order is not kept across the wire.
     */
    public static final StreamCodec<ByteBuf, SetProfileOverridesPacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(Object2ObjectOpenHashMap::new, UUIDUtil.STREAM_CODEC, ProfileOverrideData.PACKET_CODEC),
            SetProfileOverridesPacket::overrides,
            SetProfileOverridesPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Overrides missing from the packet are dropped; an empty packet clears them all.
     */
    public static void handleClient(final SetProfileOverridesPacket packet, final IPayloadContext context) {
        // The work runs later on the main thread, not on the network thread that received the
        // packet.
        context.enqueueWork(() -> {
            Map<UUID, ProfileOverrideData> overrides = AddonCommonData.getInstance().getProfileOverrides();
            // Clearing before putAll changes the existing map in place rather than swapping in a
            // new one.
            overrides.clear();
            overrides.putAll(packet.overrides());
        });
    }
}
