/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The local player's connection to the server. */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** Stand-in hook: where the player's commands go (without the leading slash). */
    private final Consumer<String> commands;
    /** Stand-in hook: the players the server lists. */
    private final Supplier<Collection<PlayerInfo>> listedPlayers;

    public ClientPacketListener(Consumer<String> commands, Supplier<Collection<PlayerInfo>> listedPlayers) {
        this.commands = commands;
        this.listedPlayers = listedPlayers;
    }

    public void sendCommand(String command) {
        commands.accept(command);
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers.get();
    }

    /** The listed player with that id, or null. */
    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : listedPlayers.get()) {
            if (info.getProfile().getId().equals(id)) {
                return info;
            }
        }
        return null;
    }
}
