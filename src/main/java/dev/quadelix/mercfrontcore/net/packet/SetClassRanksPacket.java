package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.config.ClassRankConfigSnapshot;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The rank each match class needs, as the server's config names it.
 */
public record SetClassRanksPacket(ClassRankConfigSnapshot ranks) implements CustomPacketPayload {
    public static final Type<SetClassRanksPacket> ID = new Type<>(AddonConstants.id("set_class_ranks"));

    /**
     * The byte layout is whatever ClassRankConfigSnapshot's write and read define.
     */
    public static final StreamCodec<ByteBuf, SetClassRanksPacket> PACKET_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.ranks().write(buf),
            buf -> new SetClassRanksPacket(ClassRankConfigSnapshot.read(buf)));

    public static SetClassRanksPacket fromCurrentConfig() {
        return new SetClassRanksPacket(ClassRankConfigSnapshot.from(MercFrontCoreConfigManager.get().classRanks));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The ranks go into a fresh config, so the client's own config object is left untouched; only
     * the required ranks the class screens check are replaced.
     */
    public static void handleClient(final SetClassRanksPacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            MercFrontCoreConfig config = new MercFrontCoreConfig();
            packet.ranks().applyTo(config.classRanks);
            ClassRankCompat.applyConfiguredRanks(config);
        });
    }
}
