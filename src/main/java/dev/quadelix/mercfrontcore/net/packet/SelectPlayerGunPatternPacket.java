/*
 * Lets a player choose a pattern for one gun, keyed by the player and the gun id string. The
 * server records the choice in the pattern store and resets the gun's skin to "default" for any
 * non-default pattern. It then saves both stores. Only if both saves succeed does it reconcile the
 * player's gun with the new pattern and skin and send both stores' state back to that player.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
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

public record SelectPlayerGunPatternPacket(ResourceLocation gunId, String pattern) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectPlayerGunPatternPacket> ID = new CustomPacketPayload.Type<>(AddonConstants.id("select_player_gun_pattern"));

    /**
     * Gun ids travel as their string form and are parsed back on decode, so a string that is not a
     * valid resource location makes decoding fail.
     */
    private static final StreamCodec<ByteBuf, ResourceLocation> IDENTIFIER_CODEC =
        ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    public static final StreamCodec<ByteBuf, SelectPlayerGunPatternPacket> PACKET_CODEC = StreamCodec.composite(
            IDENTIFIER_CODEC, SelectPlayerGunPatternPacket::gunId,
            ByteBufCodecs.STRING_UTF8, SelectPlayerGunPatternPacket::pattern,
            SelectPlayerGunPatternPacket::new
    );

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @SuppressWarnings("DataFlowIssue")
    public static void handleServer(SelectPlayerGunPatternPacket packet, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            String gunId = packet.gunId().toString();
            PlayerGunPatternStore patternStore = PlayerGunPatternStore.getInstance();
            PlayerGunSkinStore skinStore = PlayerGunSkinStore.getInstance();
            // The skin entry is captured before any change, so reconciliation can compare the old
            // and new skins. It is null when the map has no entry for this gun.
            PlayerGunSkinStore.OwnedGunSkins previousSkin = skinStore.getPlayerSkins(player.getUUID()).get(gunId);

            // A rejected selection ends here, with nothing saved and no reply sent.
            if (!patternStore.selectPlayerPattern(player.getUUID(), gunId, packet.pattern())) {
                return;
            }

            // A non-default pattern resets the gun's selected skin to the default one.
            if (!"default".equalsIgnoreCase(packet.pattern())) {
                skinStore.selectPlayerSkin(player.getUUID(), gunId, "default");
            }

            // The && short-circuits, so a failed pattern save skips the skin save. In either
            // failure case nothing is reconciled or synced, although the in-memory selections have
            // already changed.
            if (patternStore.save(player.getServer()) && skinStore.save(player.getServer())) {
                PlayerGunPatternStore.OwnedGunPatterns currentPattern = patternStore.getPlayerPatterns(player.getUUID()).get(gunId);
                PlayerGunSkinStore.OwnedGunSkins currentSkin = skinStore.getPlayerSkins(player.getUUID()).get(gunId);
                patternStore.reconcilePlayerGun(player, gunId, currentPattern);
                skinStore.reconcilePlayerGun(player, gunId, previousSkin, currentSkin);
                PacketDistributor.sendToPlayer(player, patternStore.toPacket(player.getUUID()));
                PacketDistributor.sendToPlayer(player, skinStore.toPacket(player.getUUID()));
            }
        }
    }
}
