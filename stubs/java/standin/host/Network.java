/*
 * Part of the stand-in host (stubs/, not part of the mod). Stands in for the game's connection: a
 * payload goes through its registered StreamCodec (encode, then decode) to the registered handler on
 * the other side. Payloads for a player who is not the local client are kept on that player.
 */
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    private static Host host;

    private Network() {
    }

    static void attach(Host attached) {
        host = attached;
    }

    /** flow is the one direction the payload may travel, or null for both. */
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, PacketFlow flow) {
        if (REGISTRATIONS.putIfAbsent(type.id(), new Registration<>(codec, handler, flow)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice (version " + version + ")");
        }
    }

    public static boolean isRegistered(ResourceLocation id) {
        return REGISTRATIONS.containsKey(id);
    }

    /** Each registered payload id with the way it travels, sorted by id. */
    public static List<String> describeRegistrations() {
        return REGISTRATIONS.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + (entry.getValue().flow() == null ? " (both ways)"
                        : entry.getValue().flow() == PacketFlow.CLIENTBOUND ? " (to client)" : " (to server)"))
                .toList();
    }

    public static List<ServerPlayer> players() {
        return new ArrayList<>(host.server().getPlayerList().getPlayers());
    }

    public static void toServer(CustomPacketPayload payload) {
        toServer(host.localPlayer(), payload);
    }

    /** From that player's client to the server. */
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(payload, PacketFlow.SERVERBOUND, sender);
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Delivery<?> delivery = transfer(payload, PacketFlow.CLIENTBOUND);
        player.receive("[payload] " + delivery.payload());
        if (player == host.localPlayer()) {
            // It lands on the client later, as a payload from the server does: on the client's
            // next run of its queued tasks.
            host.minecraft().execute(() -> delivery.handle(new Context(host.minecraft().player, PacketFlow.CLIENTBOUND)));
        } else {
            player.keepPayload(delivery.payload());
        }
    }

    private static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver) {
        Delivery<?> delivery = transfer(payload, flow);
        delivery.handle(new Context(receiver, flow));
    }

    /** Encodes the payload with its registered codec and decodes a fresh copy, as a connection would. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Delivery<T> transfer(CustomPacketPayload payload, PacketFlow flow) {
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(payload.type().id());
        if (registration == null || registration.flow() != null && registration.flow() != flow) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent " + (flow == PacketFlow.CLIENTBOUND ? "to the client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).encode(buf, (T) payload);
        T copy = ((StreamCodec<RegistryFriendlyByteBuf, T>) registration.codec()).decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " byte(s) unread");
        }
        return new Delivery<>(copy, registration.handler());
    }

    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow) {
    }

    private record Delivery<T>(T payload, IPayloadHandler<T> handler) {
        void handle(IPayloadContext context) {
            handler.handle(payload, context);
        }
    }

    /** The handler's work runs at once: the stand-in's client and server share the main thread. */
    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
