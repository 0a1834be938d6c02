/*
 * Bundles a display name, level and prestige as one value; PACKET_CODEC writes a UTF-8 string and
 * then two var-ints in that order, and reads them back into the record.
 */
package dev.quadelix.mercfrontcore.data;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ProfileOverrideData(String displayName, int level, int prestige) {
    public static final StreamCodec<ByteBuf, ProfileOverrideData> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ProfileOverrideData::displayName,
            ByteBufCodecs.VAR_INT,
            ProfileOverrideData::level,
            ByteBufCodecs.VAR_INT,
            ProfileOverrideData::prestige,
            ProfileOverrideData::new
    );
}
