/*
 * Carries an AdminConfigSnapshot over the network; the payload adds no fields of its own, so its
 * wire form is exactly what the snapshot writes.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.config.AdminConfigSnapshot;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenAdminConfigScreenPacket(AdminConfigSnapshot snapshot) implements CustomPacketPayload {
    public static final Type<OpenAdminConfigScreenPacket> ID = new Type<>(AddonConstants.id("open_admin_config_screen"));
    /**
     * ofMember uses the instance write method as the encoder and the ByteBuf constructor as the
     * decoder, so AdminConfigSnapshot.read must consume exactly the bytes its write produces.
     */
    public static final StreamCodec<ByteBuf, OpenAdminConfigScreenPacket> PACKET_CODEC = StreamCodec.ofMember(
            OpenAdminConfigScreenPacket::write,
            OpenAdminConfigScreenPacket::new);

    public OpenAdminConfigScreenPacket(final ByteBuf buf) {
        this(AdminConfigSnapshot.read(buf));
    }

    private void write(final ByteBuf buf) {
        this.snapshot.write(buf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
