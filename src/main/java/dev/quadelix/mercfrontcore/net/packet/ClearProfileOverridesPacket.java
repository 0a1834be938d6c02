/*
 * Carries a set of UUIDs sent to the client, and the client handler removes each one from the
 * profile overrides in AddonCommonData.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.AddonCommonData;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearProfileOverridesPacket(Set<UUID> uuids) implements CustomPacketPayload {
    public static final Type<ClearProfileOverridesPacket> ID = new Type<>(AddonConstants.id("clear_profile_overrides"));
    /**
     * The UUIDs are decoded into an ObjectOpenHashSet, so duplicates sent on the wire collapse to
     * one entry.
     */
    public static final StreamCodec<ByteBuf, ClearProfileOverridesPacket> PACKET_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.collection(ObjectOpenHashSet::new)),
            ClearProfileOverridesPacket::uuids,
            ClearProfileOverridesPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final ClearProfileOverridesPacket packet, final IPayloadContext context) {
        // The method reference fetches getProfileOverrides() once, then calls remove for each
        // UUID. This runs directly in the handler, without enqueueWork.
        packet.uuids().forEach(AddonCommonData.getInstance().getProfileOverrides()::remove);
    }
}
