/*
 * Sends the client the gun pattern state for each gun id: the selected pattern, its mint value and
 * the owned patterns with their mints. The codecs build on each other from the inside out: pattern
 * entry, entry list, per-gun state, then the id-keyed map. The handler gives the decoded map to
 * AddonClientData on the main thread.
 */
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

public record PlayerGunPatternStatePacket(Map<ResourceLocation, GunPatternState> states) implements CustomPacketPayload {
    public static final Type<PlayerGunPatternStatePacket> ID = new Type<>(AddonConstants.id("player_gun_pattern_state"));
    /**
     * Ids travel as their "namespace:path" text and are rebuilt with ResourceLocation.parse, which
     * throws on malformed text and so fails the decode.
     */
    private static final StreamCodec<ByteBuf, ResourceLocation> IDENTIFIER_CODEC = ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private static final StreamCodec<ByteBuf, PatternEntry> PATTERN_ENTRY_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            PatternEntry::name,
            ByteBufCodecs.DOUBLE,
            PatternEntry::mint,
            PatternEntry::new);
    /**
     * A list is written as a var-int count followed by each entry, so an empty list costs one
     * byte.
     */
    private static final StreamCodec<ByteBuf, List<PatternEntry>> PATTERN_ENTRY_LIST_CODEC =
            PATTERN_ENTRY_CODEC.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, GunPatternState> GUN_PATTERN_STATE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            GunPatternState::selectedPattern,
            ByteBufCodecs.DOUBLE,
            GunPatternState::selectedMint,
            PATTERN_ENTRY_LIST_CODEC,
            GunPatternState::ownedPatterns,
            GunPatternState::new);

    /**
     * The map is written as a count followed by key/value pairs and decoded into a fastutil hash
     * map, so iteration order is not kept; a key repeated on decode keeps its last value.
     */
    public static final StreamCodec<ByteBuf, PlayerGunPatternStatePacket> PACKET_CODEC = StreamCodec.composite(
            ByteBufCodecs.map(Object2ObjectOpenHashMap::new, IDENTIFIER_CODEC, GUN_PATTERN_STATE_CODEC),
            PlayerGunPatternStatePacket::states,
            PlayerGunPatternStatePacket::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleClient(final PlayerGunPatternStatePacket packet, final IPayloadContext context) {
        context.enqueueWork(() -> AddonClientData.getInstance().setOwnedGunPatterns(packet.states()));
    }

    /**
     * selectedMint is sent separately from ownedPatterns, so nothing here forces it to equal
     * mintFor(selectedPattern).
     */
    public record GunPatternState(String selectedPattern, double selectedMint, List<PatternEntry> ownedPatterns) {
        /**
         * Returns the mint of the first owned pattern whose name matches ignoring case, or -1.0
         * when the name is null, blank or not owned. For example, with owned [("Tiger", 0.12)],
         * mintFor("tiger") gives 0.12 and mintFor("Wolf") gives -1.0.
         */
        public double mintFor(final String patternName) {
            if (patternName == null || patternName.isBlank()) {
                return -1.0D;
            }

            for (final PatternEntry ownedPattern : this.ownedPatterns) {
                if (ownedPattern.name().equalsIgnoreCase(patternName)) {
                    return ownedPattern.mint();
                }
            }

            return -1.0D;
        }
    }

    public record PatternEntry(String name, double mint) {}
}
