/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
