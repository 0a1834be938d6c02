/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the local player on the client. */
    Player player();

    PacketFlow flow();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
