package dev.quadelix.mercfrontcore.net.packet;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.un;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.util.MatchCompat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client request to leave the match it is in and be put at the configured leave-match position;
 * it carries no data.
 */
public record LeaveMatchTeleportPacket() implements CustomPacketPayload {
    public static final Type<LeaveMatchTeleportPacket> ID = new Type<>(AddonConstants.id("leave_match_teleport"));
    /**
     * A unit codec writes zero bytes and always decodes to this one instance.
     */
    public static final StreamCodec<ByteBuf, LeaveMatchTeleportPacket> PACKET_CODEC =
            StreamCodec.unit(new LeaveMatchTeleportPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * A player in no game is neither moved nor told anything. The position is in the server's
     * main level, since the config names no dimension.
     */
    public static void handleServer(LeaveMatchTeleportPacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        context.enqueueWork(() -> {
            if (!MatchCompat.isInGameSession(player)) {
                return;
            }
            // Only this manager type can look up players, as in MatchCompat.
            ip<?, ?, ?> rawManager = a.a() != null ? a.a().a() : null;
            if (rawManager instanceof un manager) {
                mV<?, ?, ?> game = manager.a(player.getUUID());
                if (game != null) {
                    game.leave(player.getUUID());
                }
            }
            MercFrontCoreConfig.LeaveMatch pose = MercFrontCoreConfigManager.get().leaveMatch;
            player.teleportTo(player.getServer().overworld(), pose.x, pose.y, pose.z, pose.yaw, pose.pitch);
        });
    }
}
