/*
 * Carries one boolean telling the client whether admin access is allowed. The codec writes it as a
 * single boolean and reads it back through the ByteBuf constructor. The client handler stores it
 * in AddonClientData.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AdminAccessSyncPacket(boolean allowed) implements CustomPacketPayload {
    public static final Type<AdminAccessSyncPacket> ID = new Type<>(AddonConstants.id("admin_access_sync"));
    /**
     * ofMember pairs the instance writer with the buffer constructor, so both must keep the same
     * field order.
     */
    public static final StreamCodec<ByteBuf, AdminAccessSyncPacket> PACKET_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.write(buf),
            AdminAccessSyncPacket::new
    );

    public AdminAccessSyncPacket(ByteBuf buf) {
        this(buf.readBoolean());
    }

    private void write(ByteBuf buf) {
        buf.writeBoolean(this.allowed);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final AdminAccessSyncPacket packet, final IPayloadContext context) {
        // enqueueWork moves the write onto the main game thread rather than the network thread.
        context.enqueueWork(() -> AddonClientData.getInstance().setAdminAccess(packet.allowed()));
    }
}
