package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import org.jetbrains.annotations.NotNull;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Full skin state per gun, keyed by gun id, and the number of gun name tags the player has left.
 */
public record PlayerGunSkinStatePacket(Map<ResourceLocation, GunSkinState> states, int availableGunNameTags) implements CustomPacketPayload {
    public static final Type<PlayerGunSkinStatePacket> ID = new Type<>(AddonConstants.id("player_gun_skin_state"));
    /**
     * Ids travel as strings and are re-parsed on decode. ResourceLocation.parse throws on an
     * invalid id, which fails decoding.
     */
    private static final StreamCodec<ByteBuf, ResourceLocation> IDENTIFIER_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private static final StreamCodec<ByteBuf, List<String>> SKIN_LIST_CODEC =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, GunSkinState> GUN_SKIN_STATE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            GunSkinState::selectedSkin,
            SKIN_LIST_CODEC,
            GunSkinState::ownedSkins,
            ByteBufCodecs.STRING_UTF8,
            GunSkinState::customName,
            GunSkinState::new);

    /**
     * The map decodes into a hash map, so key order is not kept.
     */
    public static final StreamCodec<ByteBuf, PlayerGunSkinStatePacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(Object2ObjectOpenHashMap::new, IDENTIFIER_CODEC, GUN_SKIN_STATE_CODEC),
            PlayerGunSkinStatePacket::states,
            ByteBufCodecs.VAR_INT,
            PlayerGunSkinStatePacket::availableGunNameTags,
            PlayerGunSkinStatePacket::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * enqueueWork moves the store update onto the client main thread. The sent state replaces the
     * client's, including any rename or name tag count it changed locally.
     */
    public static void handleClient(final PlayerGunSkinStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> {
            AddonClientData clientData = AddonClientData.getInstance();
            clientData.setOwnedGunSkins(packet.states());
            clientData.setAvailableGunNameTags(packet.availableGunNameTags());
        });
    }

    /**
     * ownedSkins lists "default" first, then the skins owned. customName is "" when the gun has
     * none.
     */
    public record GunSkinState(String selectedSkin, List<String> ownedSkins, String customName) {}
}
