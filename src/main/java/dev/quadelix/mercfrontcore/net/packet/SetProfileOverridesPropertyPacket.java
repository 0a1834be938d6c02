package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.AddonCommonData;
import dev.quadelix.mercfrontcore.data.ProfileOverrideData;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Changes one property of one player's profile override. DISPLAY_NAME takes displayName; LEVEL
 * and PRESTIGE take value. Both are always written, so displayName must be non-null even when
 * unused.
 */
public record SetProfileOverridesPropertyPacket(UUID uuid, Property property, String displayName, int value) implements CustomPacketPayload {
    public static final Type<SetProfileOverridesPropertyPacket> ID = new Type<>(AddonConstants.id("set_profile_overrides_property"));
    /**
     * The property goes over the wire as its ordinal, so client and server must share one order.
     * An out-of-range ordinal fails decoding.
     */
    private static final StreamCodec<ByteBuf, Property> PROPERTY_CODEC = ByteBufCodecs.VAR_INT.map(
            SetProfileOverridesPropertyPacket::byOrdinal, Property::ordinal);
    public static final StreamCodec<ByteBuf, SetProfileOverridesPropertyPacket> PACKET_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SetProfileOverridesPropertyPacket::uuid,
            PROPERTY_CODEC, SetProfileOverridesPropertyPacket::property,
            ByteBufCodecs.STRING_UTF8, SetProfileOverridesPropertyPacket::displayName,
            ByteBufCodecs.VAR_INT, SetProfileOverridesPropertyPacket::value,
            SetProfileOverridesPropertyPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A player with no override is left without one: there is no other property to keep.
     */
    public static void handleClient(final SetProfileOverridesPropertyPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> AddonCommonData.getInstance().getProfileOverrides().computeIfPresent(packet.uuid(),
                (uuid, current) -> switch (packet.property()) {
                    case DISPLAY_NAME -> new ProfileOverrideData(packet.displayName(), current.level(), current.prestige());
                    case LEVEL -> new ProfileOverrideData(current.displayName(), packet.value(), current.prestige());
                    case PRESTIGE -> new ProfileOverrideData(current.displayName(), current.level(), packet.value());
                }));
    }

    private static Property byOrdinal(int ordinal) {
        Property[] values = Property.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Invalid ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public enum Property {
        DISPLAY_NAME,
        LEVEL,
        PRESTIGE
    }
}
