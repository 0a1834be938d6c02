/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * With no permission handler mod installed, every registered node answers its own default
 * resolver; a node that no mod registered is an error, as in the default handler.
 */
public final class PermissionAPI {
    private static final Set<String> REGISTERED = new HashSet<>();

    private PermissionAPI() {
    }

    /** Called by the stand-in server with the nodes gathered at start. */
    public static void initializePermissionAPI(Collection<PermissionNode<?>> nodes) {
        REGISTERED.clear();
        nodes.forEach(node -> REGISTERED.add(node.getNodeName()));
    }

    private static void checkRegistered(PermissionNode<?> node) {
        if (!REGISTERED.contains(node.getNodeName())) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' that was not registered");
        }
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        checkRegistered(node);
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    public static <T> T getOfflinePermission(UUID player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        checkRegistered(node);
        return node.getDefaultResolver().resolve(null, player, context);
    }
}
