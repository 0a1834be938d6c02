/*
 * Sends trade window state from the server to a client, either as an open window with the full
 * State or as a closed notice with a message. The wire form is the open flag, then the message,
 * then a presence flag, then the State body when that flag is set. The State body holds both
 * players' ids and names, four entry lists and both accept flags. On the client, handleClient
 * finds the real handler by class name and calls it through reflection.
 */
package dev.quadelix.mercfrontcore.net.packet;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TradeStatePacket(boolean open, String message, State state) implements CustomPacketPayload {
    public static final Type<TradeStatePacket> ID = new Type<>(AddonConstants.id("trade_state"));
    public static final StreamCodec<ByteBuf, TradeStatePacket> PACKET_CODEC = StreamCodec.ofMember(
            (payload, buf) -> payload.write(buf),
            TradeStatePacket::read);

    /**
     * An open window carries an empty message; receivers can tell the two shapes apart by the open
     * flag and by whether state is null.
     */
    public static TradeStatePacket open(State state) {
        return new TradeStatePacket(true, "", state);
    }

    public static TradeStatePacket closed(String message) {
        // A null message becomes "" so that write always has a string to encode; state is null, so
        // write emits only the false presence flag.
        return new TradeStatePacket(false, message == null ? "" : message, null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private void write(ByteBuf buf) {
        ByteBufCodecs.BOOL.encode(buf, open);
        ByteBufCodecs.STRING_UTF8.encode(buf, message);
        // This presence flag is what tells read whether a State body follows; without it a closed
        // packet could not be told from the start of a State.
        ByteBufCodecs.BOOL.encode(buf, state != null);
        if (state != null) {
            state.write(buf);
        }
    }

    private static TradeStatePacket read(ByteBuf buf) {
        boolean open = ByteBufCodecs.BOOL.decode(buf);
        String message = ByteBufCodecs.STRING_UTF8.decode(buf);
        State state = ByteBufCodecs.BOOL.decode(buf) ? State.read(buf) : null;
        return new TradeStatePacket(open, message, state);
    }

    public static void handleClient(TradeStatePacket packet, IPayloadContext context) {
        // The client handler is looked up reflectively so its class is only loaded when this runs.
        try {
            // The class and method names are plain strings. Renaming the client handler or
            // changing its parameters is therefore only caught at run time, ending in the
            // RuntimeException below.
            Class<?> handlerClass = Class.forName("dev.quadelix.mercfrontcore.client.net.MercFrontCoreClientPayloadRegistrar");
            Method handler = handlerClass.getMethod("handleTradeStatePacket", TradeStatePacket.class, IPayloadContext.class);
            // The target is null because the handler is called as a static method. An exception
            // thrown inside it comes back wrapped in InvocationTargetException, which is a
            // ReflectiveOperationException and is caught below.
            handler.invoke(null, packet, context);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to handle FrontCore trade state packet on client.", e);
        }
    }

    /**
     * Fields are named relative to the receiving player, self versus other. write and read walk
     * them in declaration order, so that order is the wire order.
     */
    public record State(UUID sessionId,
                        UUID selfUuid, String selfName,
                        UUID otherUuid, String otherName,
                        List<TradeCosmeticEntry> selfOwned,
                        List<TradeCosmeticEntry> otherOwned,
                        List<TradeCosmeticEntry> selfOffer,
                        List<TradeCosmeticEntry> otherOffer,
                        boolean selfAccepted,
                        boolean otherAccepted) {
        private void write(ByteBuf buf) {
            UUIDUtil.STREAM_CODEC.encode(buf, sessionId);
            UUIDUtil.STREAM_CODEC.encode(buf, selfUuid);
            ByteBufCodecs.STRING_UTF8.encode(buf, selfName);
            UUIDUtil.STREAM_CODEC.encode(buf, otherUuid);
            ByteBufCodecs.STRING_UTF8.encode(buf, otherName);
            // The four lists go in a fixed order. Swapping two of these calls without swapping the
            // matching readEntries calls would show one list's entries as another's.
            writeEntries(buf, selfOwned);
            writeEntries(buf, otherOwned);
            writeEntries(buf, selfOffer);
            writeEntries(buf, otherOffer);
            ByteBufCodecs.BOOL.encode(buf, selfAccepted);
            ByteBufCodecs.BOOL.encode(buf, otherAccepted);
        }

        private static State read(ByteBuf buf) {
            return new State(
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    readEntries(buf),
                    readEntries(buf),
                    readEntries(buf),
                    readEntries(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf));
        }

        private static void writeEntries(ByteBuf buf, List<TradeCosmeticEntry> entries) {
            // Each list is a VAR_INT count followed by the entries, with each entry's fields in
            // the same order TradeActionPacket uses for a single entry.
            ByteBufCodecs.VAR_INT.encode(buf, entries.size());
            for (TradeCosmeticEntry entry : entries) {
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.gunId());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.gunName());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.value());
                ByteBufCodecs.DOUBLE.encode(buf, entry.mint());
                ByteBufCodecs.VAR_INT.encode(buf, entry.kind().ordinal());
            }
        }

        private static List<TradeCosmeticEntry> readEntries(ByteBuf buf) {
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            // The count is checked against the remaining bytes before the list is allocated. Every
            // entry needs at least one byte, so a count of 1,000,000 with 40 readable bytes is
            // rejected at once instead of sizing a huge ArrayList. Negative counts are rejected
            // too.
            if (size < 0 || size > buf.readableBytes()) {
                throw new DecoderException("Invalid entry count " + size);
            }
            List<TradeCosmeticEntry> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                entries.add(new TradeCosmeticEntry(
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.DOUBLE.decode(buf),
                        byOrdinal(TradeCosmeticEntry.Kind.values(), ByteBufCodecs.VAR_INT.decode(buf))));
            }
            return entries;
        }

        /**
         * Same range check as in TradeActionPacket: a Kind ordinal outside values() fails decoding
         * with DecoderException.
         */
        private static <E extends Enum<E>> E byOrdinal(E[] values, int ordinal) {
            if (ordinal < 0 || ordinal >= values.length) {
                throw new DecoderException("Invalid ordinal " + ordinal);
            }
            return values[ordinal];
        }
    }
}
