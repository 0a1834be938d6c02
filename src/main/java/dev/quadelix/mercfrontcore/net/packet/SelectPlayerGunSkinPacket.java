package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Request to select a skin for one gun. The gun id travels as its string form.
 */
public record SelectPlayerGunSkinPacket(ResourceLocation gunId, String skin) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectPlayerGunSkinPacket> ID = new CustomPacketPayload.Type<>(AddonConstants.id("select_player_gun_skin"));

    /**
     * Decoding parses the string, so an id that ResourceLocation.parse rejects makes the packet
     * fail to decode.
     */
    private static final StreamCodec<ByteBuf, ResourceLocation> IDENTIFIER_CODEC =
        ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    public static final StreamCodec<ByteBuf, SelectPlayerGunSkinPacket> PACKET_CODEC = StreamCodec.composite(
            IDENTIFIER_CODEC, SelectPlayerGunSkinPacket::gunId,
            ByteBufCodecs.STRING_UTF8, SelectPlayerGunSkinPacket::skin,
            SelectPlayerGunSkinPacket::new
    );

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The selected pattern is left as it is: only a pattern selection resets the other cosmetic.
     */
    @SuppressWarnings("DataFlowIssue")
    public static void handleServer(SelectPlayerGunSkinPacket packet, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        ctx.enqueueWork(() -> {
            String gunId = packet.gunId().toString();
            PlayerGunSkinStore skinStore = PlayerGunSkinStore.getInstance();
            // Read before any change so that reconciliation can compare the old and new skin.
            PlayerGunSkinStore.OwnedGunSkins previousSkin = skinStore.getPlayerSkins(player.getUUID()).get(gunId);

            // If the store refuses the selection, nothing is changed or sent back.
            if (!skinStore.selectPlayerSkin(player.getUUID(), gunId, packet.skin())) {
                return;
            }

            // Without the save, the in-memory selection stays but the gun and the client view are
            // not updated.
            if (skinStore.save(player.getServer())) {
                PlayerGunSkinStore.OwnedGunSkins currentSkin = skinStore.getPlayerSkins(player.getUUID()).get(gunId);
                skinStore.reconcilePlayerGun(player, gunId, previousSkin, currentSkin);
                // Only the sender receives the refreshed skin state.
                PacketDistributor.sendToPlayer(player, skinStore.toPacket(player.getUUID()));
            }
        });
    }
}
