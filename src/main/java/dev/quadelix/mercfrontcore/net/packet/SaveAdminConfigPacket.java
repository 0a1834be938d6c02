/*
 * Applies an admin-edited config snapshot sent by a client and writes it to disk. On receipt, the
 * server checks admin access and copies the snapshot into the live config. It then reapplies class
 * ranks and reloads the Discord leaderboard bot from that config, saves it, resyncs class ranks to
 * all clients and tells the sender whether the save worked.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.config.AdminConfigSnapshot;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.server.DiscordLeaderboardBotService;
import dev.quadelix.mercfrontcore.server.PermissionCompat;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveAdminConfigPacket(AdminConfigSnapshot snapshot) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SaveAdminConfigPacket> ID =
            new CustomPacketPayload.Type<>(AddonConstants.id("save_admin_config"));

    /**
     * The member write method and the ByteBuf constructor both delegate to AdminConfigSnapshot, so
     * the wire format is defined there.
     */
    public static final StreamCodec<ByteBuf, SaveAdminConfigPacket> PACKET_CODEC =
            StreamCodec.ofMember(
                    SaveAdminConfigPacket::write,
                    SaveAdminConfigPacket::new
            );

    public SaveAdminConfigPacket(ByteBuf buf) {
        this(AdminConfigSnapshot.read(buf));
    }

    private void write(ByteBuf buf) {
        snapshot.write(buf);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @SuppressWarnings("DataFlowIssue")
    public static void handleServer(SaveAdminConfigPacket packet, IPayloadContext ctx) {
        // A payload that arrives without a server player in its context is ignored without any
        // reply.
        if (ctx.player() instanceof ServerPlayer player) {
            if (!PermissionCompat.hasAdminAccess(player)) {
                player.displayClientMessage(Component.literal("You do not have permission to edit FrontCore config."), false);
                return;
            }

            // The in-memory config changes before the save is attempted, so a failed save still
            // leaves the new values in effect, as the failure message says.
            packet.snapshot().applyTo(MercFrontCoreConfigManager.get());
            ClassRankCompat.applyConfiguredRanks(MercFrontCoreConfigManager.get());
            DiscordLeaderboardBotService.reloadFromConfig();
            boolean ok = MercFrontCoreConfigManager.save();

            // Refresh class rank data on every connected client, even if saving failed.
            PacketDistributor.sendToAllPlayers(SetClassRanksPacket.fromCurrentConfig());

            // ok reflects only the file write; the config, ranks and bot reload above have already
            // been applied in both cases.
            if (ok) {
                player.displayClientMessage(Component.literal("Saved FrontCore config."), false);
            } else {
                player.displayClientMessage(Component.literal("Updated FrontCore config in memory, but failed to save mercfrontcore.json."), false);
            }
        }
    }
}
