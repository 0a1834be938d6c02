/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    /** Mods hand their permission nodes in; the default handler answers only registered nodes. */
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(Iterable<PermissionNode<?>> newNodes) {
            newNodes.forEach(nodes::add);
        }

        public List<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
