/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;

public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        (context.flow() == PacketFlow.CLIENTBOUND ? clientSide : serverSide).handle(payload, context);
    }
}
