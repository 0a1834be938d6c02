/*
 * Part of the stand-in host (stubs/, not part of the mod). Stands in for the Minecraft client with its
 * integrated server: loads the mods through the stand-in FML, starts the server in a run folder,
 * logs the local player in, and lets other players join, act and tick.
 */
package standin.host;

import com.boehmod.blockfront.GunSkinCatalog;
import com.boehmod.blockfront.a;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.mV;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

public final class Host {
    public static final String LOCAL_PLAYER = "Dev";
    /** The item every player holds when joining: something to swap into the off hand. */
    public static final ResourceLocation STARTER_ITEM = ResourceLocation.fromNamespaceAndPath("bf", "m1_garand");

    private final StandInFml fml = new StandInFml();
    private final List<String> clientLines = new ArrayList<>();
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private ServerPlayer localPlayer;

    private Host(Path runDir, Consumer<String> out) {
        this.minecraft = new Minecraft(screen -> out.accept("[screen] " + (screen == null ? "closed" : "opened " + screen.getClass().getName())));
        this.server = new MinecraftServer(runDir);
    }

    /** Loads the mods, starts the integrated server and logs the local player in. */
    public static Host start(Path runDir, Consumer<String> out) throws Exception {
        Host host = new Host(runDir, out);
        Network.attach(host);
        BuiltInRegistries.ITEM.register(STARTER_ITEM, new Item());
        // The game-mode mod's own skins for the starter gun.
        GunSkinCatalog.register(STARTER_ITEM, new GunSkinCatalog.Skin("desert", 1, "IRON"), new GunSkinCatalog.Skin("winter", 2, "GOLD"));
        new l(host.minecraft);
        // The game-mode mod's cloud keeps the players' XP between starts.
        a.a().keepProfilesIn(runDir.resolve("standin-cloud-profiles.txt"));
        host.fml.load();
        host.startServer();
        out.accept("[server] started in " + runDir.toAbsolutePath().normalize());
        host.join(LOCAL_PLAYER, 4);
        host.minecraft.level = new ClientLevel();
        host.minecraft.player = new LocalPlayer(host.minecraft.level, host.localPlayer.getUUID(), LOCAL_PLAYER, host.clientLines::add);
        // The client's commands reach the server's dispatcher with the local player as source.
        host.minecraft.player.connection = new ClientPacketListener(command -> host.runCommand(host.localPlayer, command), host::listedPlayers);
        return host;
    }

    public void startServer() {
        ServerLifecycleHooks.setCurrentServer(server);
        PermissionAPI.initializePermissionAPI(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Stops and starts the server on the same run folder, keeping the players online. */
    public void restartServer() {
        stopServer();
        startServer();
    }

    public StandInFml fml() {
        return fml;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** The player of that name, who joins first if not online (with no operator rights). */
    public ServerPlayer playerOrJoin(String name) {
        ServerPlayer player = player(name);
        return player != null ? player : join(name, 0);
    }

    private ServerPlayer join(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        ServerPlayer player = new ServerPlayer(server.overworld(), uuid, name, permissionLevel);
        new ServerGamePacketListenerImpl(player);
        player.getInventory().setSelected(new ItemStack(BuiltInRegistries.ITEM.get(STARTER_ITEM)));
        if (name.equals(LOCAL_PLAYER)) {
            // Known before its login, so that its own login payloads reach its client.
            localPlayer = player;
        }
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.setDisconnected();
        server.getPlayerList().getPlayers().remove(player);
        server.overworld().removeEntity(player);
    }

    /** Runs n server ticks at the game's pace of 20 a second; the client ticks its open screen with each. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50);
            server.tickServer();
            server.runAllTasks();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            minecraft.runTasks();
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
        }
    }

    /** Puts the player into a stand-in game of the game-mode mod (one game per mode and map). */
    public mV<?, ?, ?> joinGame(ServerPlayer player, String mode, String map) {
        leaveGame(player);
        mV<?, ?, ?> game = a.a().games().stream()
                .filter(running -> running.F().equals(mode) && running.a().getName().equals(map))
                .findFirst()
                .orElseGet(() -> {
                    mV<?, ?, ?> created = new mV<>(mode, map);
                    a.a().games().add(created);
                    return created;
                });
        game.join(player.getUUID());
        return game;
    }

    public void leaveGame(ServerPlayer player) {
        a.a().games().forEach(game -> game.leave(player.getUUID()));
    }

    /** The player's command line (with or without its slash) runs on the server's dispatcher; failures are told to the player. */
    public void runCommand(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, 0), command);
    }

    /** The players the server lists to the client. */
    private Collection<PlayerInfo> listedPlayers() {
        return server.getPlayerList().getPlayers().stream()
                .map(player -> new PlayerInfo(new GameProfile(player.getUUID(), player.getScoreboardName())))
                .toList();
    }

    /** The player's client sends the off-hand swap action. */
    public void swapOffhand(ServerPlayer player) {
        player.connection.handlePlayerAction(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND));
    }

    /** The player's client sends an interaction with the entity of that id. */
    public void interact(ServerPlayer player, int entityId) {
        player.connection.handleInteract(new ServerboundInteractPacket(entityId));
    }

    public Entity spawnEntity() {
        Entity entity = new Entity(server.overworld());
        server.overworld().addFreshEntity(entity);
        return entity;
    }

    /** What the local client showed in its chat box since the last call. */
    public List<String> drainClientChat() {
        List<String> lines = new ArrayList<>(clientLines);
        clientLines.clear();
        return lines;
    }

    public void stop() throws java.io.IOException {
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        a.a().saveProfiles();
    }
}
