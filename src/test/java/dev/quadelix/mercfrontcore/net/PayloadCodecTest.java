/*
 * Checks that each network payload codec writes and reads back its record without loss. The cases
 * cover empty lists, empty strings, negative doubles and both the open and closed trade states.
 * One deliberately corrupted buffer must make decoding fail.
 */
package dev.quadelix.mercfrontcore.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.quadelix.mercfrontcore.config.ClassRankConfigSnapshot;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.net.packet.SetClassRanksPacket;
import dev.quadelix.mercfrontcore.net.packet.SetProfileOverridesPropertyPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeActionPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;

import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Each payload written then read back gives an equal payload and consumes every byte written. */
class PayloadCodecTest {
    /**
     * The ids are random but fixed for the class, so every payload in these tests shares the same
     * player UUIDs.
     */
    private static final UUID ALICE = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();
    private static final ResourceLocation GUN = ResourceLocation.parse("bf:test_rifle");

    /**
     * Encodes into a fresh buffer, decodes from the same buffer and compares by equals. The final
     * zero-bytes check fails any codec that writes more than it reads, even when the decoded
     * values match.
     */
    private static <T> void assertRoundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void tradePayloads() {
        // One entry with a negative value and one with a fractional value cover both Kind
        // constants and both signs of the double.
        TradeCosmeticEntry skin = new TradeCosmeticEntry("bf:test_rifle", "Test Rifle", "Gold", -1.0D, TradeCosmeticEntry.Kind.SKIN);
        TradeCosmeticEntry pattern = new TradeCosmeticEntry("bf:test_smg", "Test SMG", "Tiger", 0.42D, TradeCosmeticEntry.Kind.PATTERN);
        // One of the four entry lists is empty and entries repeat across lists. The two trailing
        // booleans differ, so swapping them in the codec would break equality.
        TradeStatePacket.State state = new TradeStatePacket.State(UUID.randomUUID(), ALICE, "Alice", BOB, "Bob",
                List.of(skin, pattern), List.of(), List.of(pattern), List.of(skin), true, false);
        assertRoundTrip(TradeStatePacket.PACKET_CODEC, TradeStatePacket.open(state));
        // The closed state is built from a message alone and is checked on its own, apart from the
        // open state.
        assertRoundTrip(TradeStatePacket.PACKET_CODEC, TradeStatePacket.closed("Trade completed."));
        assertRoundTrip(TradeActionPacket.PACKET_CODEC, new TradeActionPacket(UUID.randomUUID(),
                TradeActionPacket.Action.TOGGLE_ENTRY, "bf:test_smg", "Test SMG", "Tiger", 0.42D, TradeCosmeticEntry.Kind.PATTERN));
    }

    @Test
    void friendsStatusResponse() {
        // Each nested entry type appears once, mixing empty and filled strings and differing
        // booleans. A field written in one order and read in another would therefore change the
        // decoded record.
        assertRoundTrip(FriendsStatusResponsePacket.PACKET_CODEC, new FriendsStatusResponsePacket(
                List.of(new FriendsStatusResponsePacket.Entry("Bob", BOB, true, true, "TDM Carentan", false, true, true, "&c[VIP] ", "rank/1")),
                List.of(new FriendsStatusResponsePacket.PartyMemberEntry("Alice", ALICE, true, false, "", "", "rank/2", true, true)),
                List.of(new FriendsStatusResponsePacket.PartyInviteEntry("Bob", BOB, "", "rank/1")),
                true, "ABC", 1234, true, false,
                List.of(new FriendsStatusResponsePacket.ClanMemberEntry("Bob", BOB, false, false, "", "", "rank/1", false, true, false)),
                List.of(new FriendsStatusResponsePacket.ClanInviteEntry("XYZ", BOB, "Bob", "", "rank/1"))));
    }

    @Test
    void gunCosmeticStates() {
        // The pattern list mixes a negative and a positive number, so the sign of each double must
        // survive the round trip.
        assertRoundTrip(PlayerGunPatternStatePacket.PACKET_CODEC, new PlayerGunPatternStatePacket(Map.of(GUN,
                new PlayerGunPatternStatePacket.GunPatternState("Tiger", 42.0D, List.of(
                        new PlayerGunPatternStatePacket.PatternEntry("default", -1.0D),
                        new PlayerGunPatternStatePacket.PatternEntry("Tiger", 42.0D))))));
        assertRoundTrip(PlayerGunSkinStatePacket.PACKET_CODEC, new PlayerGunSkinStatePacket(Map.of(GUN,
                new PlayerGunSkinStatePacket.GunSkinState("Gold", List.of("default", "Gold"), "Old Faithful")), 3));
    }

    @Test
    void classRanksAndProfileOverrideProperty() {
        // The ten rank names are positional. SERGEANT and GENERAL sit in different slots, so a
        // shifted field fails equality.
        assertRoundTrip(SetClassRanksPacket.PACKET_CODEC, new SetClassRanksPacket(new ClassRankConfigSnapshot(
                "RECRUIT", "PRIVATE", "CORPORAL", "RECRUIT", "RECRUIT", "SERGEANT", "RECRUIT", "RECRUIT", "RECRUIT", "GENERAL")));
        assertRoundTrip(SetProfileOverridesPropertyPacket.PACKET_CODEC,
                new SetProfileOverridesPropertyPacket(ALICE, SetProfileOverridesPropertyPacket.Property.PRESTIGE, "", 7));

        // Encodes a valid LEVEL payload, then overwrites the byte at offset 16 with 3. The decoder
        // is expected to throw DecoderException rather than return a payload built from that byte.
        RegistryFriendlyByteBuf forged = new RegistryFriendlyByteBuf();
        SetProfileOverridesPropertyPacket.PACKET_CODEC.encode(forged,
                new SetProfileOverridesPropertyPacket(ALICE, SetProfileOverridesPropertyPacket.Property.LEVEL, "", 1));
        forged.setByte(16, 3);
        assertThrows(DecoderException.class, () -> SetProfileOverridesPropertyPacket.PACKET_CODEC.decode(forged));
    }
}
