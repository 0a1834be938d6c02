/*
 * Handles a client's request to rename its clan tag on the server. The requested name is trimmed
 * and validated, and the sender must lead a clan before the store rename is attempted. Each failed
 * check sends the sender a chat message and stops. After a successful rename, every online member
 * of the clan has their visible prefix and clan tag re-broadcast to all connected players.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.server.LuckPermsPrefixCompat;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RenameClanPacket(String clanName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RenameClanPacket> ID = new CustomPacketPayload.Type<>(AddonConstants.id("rename_clan"));
    public static final StreamCodec<ByteBuf, RenameClanPacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            RenameClanPacket::clanName,
            RenameClanPacket::new
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(RenameClanPacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // A null name becomes the empty string, so validation receives an empty name instead of
        // the trim call throwing.
        String requestedName = packet.clanName() == null ? "" : packet.clanName().trim();
        if (!ClanStore.isValidClanName(requestedName)) {
            player.displayClientMessage(Component.literal("Clan tags must be 2-5 visible characters."), false);
            return;
        }

        ClanStore store = ClanStore.getInstance();
        var clan = store.getClanByMember(player.getUUID());
        // A player with no clan and a member who is not the leader get the same refusal.
        if (clan == null || !player.getUUID().equals(clan.leader())) {
            player.displayClientMessage(Component.literal("Only the clan leader can rename the clan."), false);
            return;
        }

        // The member list is copied before the rename, so the broadcast loop below works from the
        // members as they were when the request arrived.
        List<UUID> affectedMembers = new ArrayList<>(clan.members());
        if (!store.renameClan(player.getServer(), player.getUUID(), requestedName)) {
            player.displayClientMessage(Component.literal("Could not rename clan. That tag may already exist."), false);
            return;
        }

        // Members who are offline are skipped, because the player list returns null for them.
        for (UUID memberUuid : affectedMembers) {
            ServerPlayer online = player.getServer().getPlayerList().getPlayer(memberUuid);
            if (online != null) {
                syncVisiblePrefix(online);
            }
        }

        // The confirmation shows the requested name with its formatting codes stripped.
        player.displayClientMessage(Component.literal("Renamed clan to " + ClanStore.stripFormattingCodes(requestedName) + "."), false);
    }

    /**
     * Builds the full display prefix by appending the player's clan tag to their LuckPerms prefix.
     * It then sends both that prefix and the bare clan tag to every connected player, so all
     * clients pick up the new tag.
     */
    static void syncVisiblePrefix(ServerPlayer player) {
        String prefix = ClanStore.getInstance().appendClanTag(player.getUUID(), LuckPermsPrefixCompat.getPrefix(player));
        PacketDistributor.sendToAllPlayers(new PlayerPrefixSyncPacket(player.getUUID(), prefix));
        PacketDistributor.sendToAllPlayers(new PlayerClanTagSyncPacket(
                player.getUUID(),
                ClanStore.getInstance().getClanTag(player.getUUID())
        ));
    }
}
