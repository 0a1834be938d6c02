/*
 * Carries profile overrides keyed by player UUID from the server and merges them into the client's
 * common data. The codec builds the map on decode, and the handler applies it on the client main
 * thread.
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
 * Profile overrides to add to the client's; the others are kept.
 */
public record NewProfileOverridesPacket(Map<UUID, ProfileOverrideData> overrides) implements CustomPacketPayload {
    public static final Type<NewProfileOverridesPacket> ID = new Type<>(AddonConstants.id("new_profile_overrides"));
    /**
     * ByteBufCodecs.map writes the entry count as a var-int, then each UUID followed by its
     * override in ProfileOverrideData's own encoding, and decodes into a fastutil open hash map.
     */
    public static final StreamCodec<ByteBuf, NewProfileOverridesPacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(Object2ObjectOpenHashMap::new, UUIDUtil.STREAM_CODEC, ProfileOverrideData.PACKET_CODEC),
            NewProfileOverridesPacket::overrides,
            NewProfileOverridesPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A player who already has an override gets the new one in its place.
     */
    public static void handleClient(final NewProfileOverridesPacket packet, final IPayloadContext context) {
        // putAll runs inside enqueueWork, so the shared override map is changed on the client main
        // thread rather than the network thread. An empty map changes nothing.
        context.enqueueWork(() -> AddonCommonData.getInstance().getProfileOverrides().putAll(packet.overrides()));
    }
}
