/*
 * Carries one trade action from a client to the server and applies it there. The stream codec
 * writes the session id, the action ordinal, three strings, the mint double and the kind ordinal
 * in a fixed order, and read decodes them back in that same order. On the server, handleServer
 * moves the work onto the game thread with enqueueWork. It then sends the action to the single
 * TradeManager instance, so every action for a session goes through one manager.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;
import dev.quadelix.mercfrontcore.server.TradeManager;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TradeActionPacket(UUID sessionId, Action action, String gunId, String gunName,
                                String value, double mint, TradeCosmeticEntry.Kind kind) implements CustomPacketPayload {
    public static final Type<TradeActionPacket> ID = new Type<>(AddonConstants.id("trade_action"));
    /**
     * write and read are a matched pair: a field added to one must be added to the other at the
     * same position, or every later field decodes from the wrong bytes.
     */
    public static final StreamCodec<ByteBuf, TradeActionPacket> PACKET_CODEC = StreamCodec.ofMember(
            (payload, buf) -> payload.write(buf),
            TradeActionPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handleServer(TradeActionPacket packet, IPayloadContext context) {
        // A payload that arrives without a server-side player is dropped with no effect.
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            TradeManager manager = TradeManager.getInstance();
            // Every packet carries all fields, but only TOGGLE_ENTRY uses the cosmetic fields;
            // ACCEPT, UNACCEPT and DENY ignore them.
            switch (packet.action) {
                case TOGGLE_ENTRY -> manager.toggleOffer(player.getServer(), player, packet.sessionId,
                        new TradeCosmeticEntry(packet.gunId, packet.gunName, packet.value, packet.mint(), packet.kind));
                case ACCEPT -> manager.setAccepted(player.getServer(), player, packet.sessionId, true);
                case UNACCEPT -> manager.setAccepted(player.getServer(), player, packet.sessionId, false);
                // DENY does not pass sessionId: the manager gets the player's UUID and a message
                // made of the scoreboard name followed by " canceled the trade.".
                case DENY -> manager.cancelTrade(player.getServer(), player.getUUID(),
                        player.getScoreboardName() + " canceled the trade.");
            }
        });
    }

    private void write(ByteBuf buf) {
        UUIDUtil.STREAM_CODEC.encode(buf, sessionId);
        // Enums travel as ordinals, so reordering or inserting Action or Kind constants changes
        // what each number means on the wire.
        ByteBufCodecs.VAR_INT.encode(buf, action.ordinal());
        ByteBufCodecs.STRING_UTF8.encode(buf, gunId);
        ByteBufCodecs.STRING_UTF8.encode(buf, gunName);
        ByteBufCodecs.STRING_UTF8.encode(buf, value);
        ByteBufCodecs.DOUBLE.encode(buf, mint);
        ByteBufCodecs.VAR_INT.encode(buf, kind.ordinal());
    }

    private static TradeActionPacket read(ByteBuf buf) {
        return new TradeActionPacket(
                UUIDUtil.STREAM_CODEC.decode(buf),
                byOrdinal(Action.values(), ByteBufCodecs.VAR_INT.decode(buf)),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.STRING_UTF8.decode(buf),
                ByteBufCodecs.DOUBLE.decode(buf),
                byOrdinal(TradeCosmeticEntry.Kind.values(), ByteBufCodecs.VAR_INT.decode(buf)));
    }

    /**
     * Rejects an ordinal outside the enum with DecoderException instead of an array index error.
     * For example, Action has four constants, so 0..3 pass and 4 is refused.
     */
    private static <E extends Enum<E>> E byOrdinal(E[] values, int ordinal) {
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Invalid ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public enum Action {
        TOGGLE_ENTRY,
        ACCEPT,
        UNACCEPT,
        DENY
    }
}
