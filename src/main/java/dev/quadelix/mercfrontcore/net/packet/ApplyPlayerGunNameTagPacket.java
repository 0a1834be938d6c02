/*
 * Carries a client's request to rename one of its guns. The server handler renames the gun in
 * PlayerGunSkinStore and spends a name tag when the result says so. It then saves both stores,
 * reconciles the gun and sends the player's skin state back. Each failed step puts the previous
 * name back before returning.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.GunNameTagStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyPlayerGunNameTagPacket(ResourceLocation gunId, String customName) implements CustomPacketPayload {

    public static final Type<ApplyPlayerGunNameTagPacket> ID = new Type<>(AddonConstants.id("apply_player_gun_name_tag"));
    /**
     * Identifiers travel as UTF-8 text, and ResourceLocation.parse throws on a malformed string,
     * so decoding fails for it.
     */
    private static final StreamCodec<ByteBuf, ResourceLocation> IDENTIFIER_CODEC = ByteBufCodecs.STRING_UTF8
            .map(ResourceLocation::parse, ResourceLocation::toString);
    public static final StreamCodec<ByteBuf, ApplyPlayerGunNameTagPacket> PACKET_CODEC = StreamCodec.composite(
            IDENTIFIER_CODEC, ApplyPlayerGunNameTagPacket::gunId,
            ByteBufCodecs.STRING_UTF8, ApplyPlayerGunNameTagPacket::customName,
            ApplyPlayerGunNameTagPacket::new
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(ApplyPlayerGunNameTagPacket packet, final IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        PlayerGunSkinStore skinStore = PlayerGunSkinStore.getInstance();
        PlayerGunSkinStore.RenameResult result = skinStore.renamePlayerGun(player.getUUID(), packet.gunId().toString(), packet.customName());
        // A null state on either side is treated as a gun the player does not permanently own.
        if (result.previousState() == null || result.currentState() == null) {
            player.displayClientMessage(Component.literal("You can only rename guns you permanently own."), false);
            return;
        }
        // An unchanged name saves nothing, spends no tag and sends nothing.
        if (!result.changed()) {
            return;
        }
        GunNameTagStore nameTagStore = GunNameTagStore.getInstance();
        // The && means consume runs only when the rename used a tag. If the store has none, the
        // name reverts to its previous value.
        if (result.consumedNameTag() && !nameTagStore.consume(player.getUUID(), 1)) {
            skinStore.renamePlayerGun(player.getUUID(), packet.gunId().toString(), result.previousState().customName());
            player.displayClientMessage(Component.literal("You do not have any gun name tags left."), false);
            // The client renamed and spent a tag ahead of the answer, so it gets the stored state back.
            PacketDistributor.sendToPlayer(player, skinStore.toPacket(player.getUUID()));
            return;
        }
        // If the skin store fails to save, the || skips saving the name tag store. Either failure
        // reverts the name and returns the tag when one was spent.
        if (!skinStore.save(player.getServer()) || !nameTagStore.save(player.getServer())) {
            skinStore.renamePlayerGun(player.getUUID(), packet.gunId().toString(), result.previousState().customName());
            if (result.consumedNameTag()) {
                nameTagStore.grant(player.getUUID(), 1);
            }
            player.displayClientMessage(Component.literal("Failed to save your gun rename."), false);
            return;
        }
        // Reconciling runs only after both stores have saved, and it gets the before and after
        // states.
        skinStore.reconcilePlayerGun(player, packet.gunId().toString(), result.previousState(), result.currentState());
        PacketDistributor.sendToPlayer(player, skinStore.toPacket(player.getUUID()));
    }
}
