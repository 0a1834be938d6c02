/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    /** Stand-in bookkeeping: every line this player's client received, in order. */
    private final List<String> received = new ArrayList<>();
    /** Stand-in bookkeeping: the payloads sent to this player when it is not the local client. */
    private final List<Object> payloads = new ArrayList<>();
    private boolean disconnected;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, UUID uuid, String name, int permissionLevel) {
        super(level, uuid, name);
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public MinecraftServer getServer() {
        return serverLevel().getServer();
    }

    public boolean setGameMode(GameType mode) {
        boolean changed = gameMode != mode;
        gameMode = mode;
        return changed;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Moves the player into that level at the position, facing yaw and pitch. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        teleportTo(level, x, y, z, Set.of(), yaw, pitch);
    }

    public void sendSystemMessage(Component message) {
        receive(message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        receive(message.getString());
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void setDisconnected() {
        disconnected = true;
    }

    public synchronized void receive(String line) {
        received.add(line);
    }

    public synchronized void keepPayload(Object payload) {
        payloads.add(payload);
    }

    public synchronized List<Object> payloads() {
        return new ArrayList<>(payloads);
    }

    /** Takes the lines received since the last call. */
    public synchronized List<String> drainReceived() {
        List<String> lines = new ArrayList<>(received);
        received.clear();
        return lines;
    }
}
