/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(String name, T value) {
}
