/*
 * Connects the addon to the server's event bus. It registers the permission nodes and commands,
 * and on each login it records the player and exchanges visible cosmetic state between the
 * newcomer and everyone online. On logout it hands the player to the trade manager and records XP
 * again. Two public static methods are not event handlers. syncReplayAimState fans an aiming
 * change out to all clients. queueVendorTrackSyncForGame adds to a shared pending list, which the
 * post-tick handler drains on the server thread once each entry's tick is reached.
 */
package dev.quadelix.mercfrontcore.server.event;

import com.boehmod.blockfront.lc;
import com.boehmod.blockfront.pz;

import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.AdminAccessStore;
import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.data.DiscordVerificationStore;
import dev.quadelix.mercfrontcore.data.FriendStore;
import dev.quadelix.mercfrontcore.data.GiveawayStore;
import dev.quadelix.mercfrontcore.data.GunNameTagStore;
import dev.quadelix.mercfrontcore.data.KillCardFrameStore;
import dev.quadelix.mercfrontcore.data.MapRatingStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.data.PlayerXpStore;
import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;
import dev.quadelix.mercfrontcore.net.packet.AdminAccessSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.FrontCoreCommands;
import dev.quadelix.mercfrontcore.net.packet.PlayerClanTagSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerPrefixSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerReplayAimStateSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.SetClassRanksPacket;
import dev.quadelix.mercfrontcore.server.DiscordLeaderboardBotService;
import dev.quadelix.mercfrontcore.server.LuckPermsPrefixCompat;
import dev.quadelix.mercfrontcore.server.PermissionCompat;
import dev.quadelix.mercfrontcore.server.SocialManager;
import dev.quadelix.mercfrontcore.server.TradeManager;
import dev.quadelix.mercfrontcore.util.ReplayAimMessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

/**
 * The server's lifecycle on the game bus: the config and every store are loaded when the server
 * starts and saved when it stops, so a save never overwrites a file that was not read first.
 */
public final class MercFrontCoreServerEvents {
    /**
     * Queue callers and the tick handler both touch this list, so every access synchronizes on the
     * list itself.
     */
    private static final List<PendingVendorSync> PENDING_VENDOR_SYNCS = new ArrayList<>();

    private MercFrontCoreServerEvents() {
    }

    @SubscribeEvent
    public static void onPermissionNodes(PermissionGatherEvent.Nodes event) {
        // The nodes are added here so the permission handler knows them before any check is made
        // against them.
        event.addNodes(PermissionCompat.REGISTERED_NODES);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        FrontCoreCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // The config loads before everything else because reloadFromConfig, called at the end,
        // reads the bot settings from it.
        MercFrontCoreConfigManager.load(server);
        AdminAccessStore.getInstance().load(server);
        PlayerGunPatternStore.getInstance().load(server);
        PlayerGunSkinStore.getInstance().load(server);
        PlayerXpStore.getInstance().load(server);
        ClanStore.getInstance().load(server);
        GiveawayStore.getInstance().load(server);
        FriendStore.getInstance().load(server);
        MapRatingStore.getInstance().load(server);
        KillCardFrameStore.getInstance().load(server);
        DiscordVerificationStore.getInstance().load(server);
        GunNameTagStore.getInstance().load(server);
        // The bot starts last, after the config it depends on has been loaded.
        DiscordLeaderboardBotService.reloadFromConfig();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // The bot stops before the stores are saved, so no new post is scheduled during shutdown.
        DiscordLeaderboardBotService.stop();
        PlayerGunPatternStore.getInstance().save(server);
        PlayerGunSkinStore.getInstance().save(server);
        PlayerXpStore.getInstance().save(server);
        ClanStore.getInstance().save(server);
        GiveawayStore.getInstance().save(server);
        FriendStore.getInstance().save(server);
        MapRatingStore.getInstance().save(server);
        KillCardFrameStore.getInstance().save(server);
        DiscordVerificationStore.getInstance().save(server);
        GunNameTagStore.getInstance().save(server);
        // These managers are singletons, so their session state is reset here. Otherwise it would
        // carry into the next server started in the same process.
        SocialManager.getInstance().resetSession();
        TradeManager.getInstance().resetSession();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SocialManager.getInstance().recordKnownPlayer(player);
            PlayerXpStore.getInstance().record(player);
            // The player is recorded first, so the sync works from a known, stored player.
            syncOnLogin(player);
        }
    }

    /**
     * A joining client sees what everyone else sees: every online player's prefix, clan tag and
     * kill-card frame, while the others learn the joining player's. It also gets its own cosmetic
     * states, its admin flag and the class ranks.
     */
    private static void syncOnLogin(ServerPlayer player) {
        UUID uuid = player.getUUID();
        for (ServerPlayer online : player.getServer().getPlayerList().getPlayers()) {
            // The joining player is skipped here because the loop below, which includes the
            // player, already sends them their own state once.
            if (online != player) {
                sendVisibleState(online, player);
            }
        }
        for (ServerPlayer online : player.getServer().getPlayerList().getPlayers()) {
            // The list includes the joining player, so their own prefix, clan tag and frame arrive
            // in this loop.
            sendVisibleState(player, online);
        }
        PacketDistributor.sendToPlayer(player, PlayerGunSkinStore.getInstance().toPacket(uuid));
        PacketDistributor.sendToPlayer(player, PlayerGunPatternStore.getInstance().toPacket(uuid));
        PacketDistributor.sendToPlayer(player, KillCardFrameStore.getInstance().toPacket(uuid));
        // The admin flag reflects the permissions at login and is not refreshed by this handler.
        PacketDistributor.sendToPlayer(player, new AdminAccessSyncPacket(PermissionCompat.hasAdminAccess(player)));
        PacketDistributor.sendToPlayer(player, SetClassRanksPacket.fromCurrentConfig());
    }

    /** The prefix (with the clan tag), the bare clan tag and the kill-card frame of one player, to another. */
    private static void sendVisibleState(ServerPlayer shown, ServerPlayer receiver) {
        UUID uuid = shown.getUUID();
        // The LuckPerms prefix is empty when the plugin is absent or fails, and ClanStore then
        // adds the clan tag to whatever prefix comes back.
        String prefix = ClanStore.getInstance().appendClanTag(uuid, LuckPermsPrefixCompat.getPrefix(shown));
        PacketDistributor.sendToPlayer(receiver, new PlayerPrefixSyncPacket(uuid, prefix));
        PacketDistributor.sendToPlayer(receiver, new PlayerClanTagSyncPacket(uuid, ClanStore.getInstance().getClanTag(uuid)));
        PacketDistributor.sendToPlayer(receiver, new PlayerKillCardFrameSyncPacket(uuid, KillCardFrameStore.getInstance().getEquippedFrame(uuid)));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TradeManager.getInstance().handleLogout(player.getServer(), player.getUUID());
            // XP is recorded at both login and logout, so the store captures the player at each
            // end of the session.
            PlayerXpStore.getInstance().record(player);
        }
    }

    /**
     * The game-mode mod's aiming payload, passed on to every client in the three ways clients read
     * it: the player's synced entity flag, a PlayerReplayAimStateSyncPacket and a system-chat
     * marker that the client's chat consumes.
     */
    public static void syncReplayAimState(ServerPlayer player, boolean aiming) {
        // Only players whose class implements the tracking interface get the entity flag; the
        // packet and chat marker still reach everyone.
        if (player instanceof ReplayAimTrackedPlayer tracked) {
            tracked.mercfrontcore$setReplayAiming(aiming);
        }
        PacketDistributor.sendToAllPlayers(new PlayerReplayAimStateSyncPacket(player.getUUID(), aiming));
        Component marker = Component.literal(ReplayAimMessageCodec.encode(player.getUUID(), aiming));
        for (ServerPlayer online : player.getServer().getPlayerList().getPlayers()) {
            // Each online player receives the encoded marker as a system message.
            online.sendSystemMessage(marker);
        }
    }

    /** Sends the game's vendor again to the players tracking it once that many ticks have passed. */
    public static void queueVendorTrackSyncForGame(ServerLevel level, pz game, int delayTicks) {
        synchronized (PENDING_VENDOR_SYNCS) {
            // The due tick is absolute. At tick 1000 with a delay of 20, the entry is due at 1020
            // and is sent by the first post-tick whose count is at least 1020, and a delay of zero
            // or less is sent on the next tick.
            PENDING_VENDOR_SYNCS.add(new PendingVendorSync(level, game, level.getServer().getTickCount() + delayTicks));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();
        List<PendingVendorSync> due = new ArrayList<>();
        synchronized (PENDING_VENDOR_SYNCS) {
            // add always returns true, so an entry is removed exactly when it is due and lands in
            // the due list. The broadcasts then run outside the lock.
            PENDING_VENDOR_SYNCS.removeIf(sync -> sync.dueTick() <= now && due.add(sync));
        }
        for (PendingVendorSync sync : due) {
            lc vendor = sync.game().getVendor();
            // The game may have dropped its vendor, or the vendor may have been removed, since the
            // sync was queued; such entries are discarded without a send.
            if (vendor != null && !vendor.isRemoved()) {
                // The teleport packet carries the vendor's current position and rotation. It goes
                // to every player who tracks the vendor, correcting where their clients show it.
                sync.level().getChunkSource().broadcast(vendor, new ClientboundTeleportEntityPacket(vendor));
            }
        }
    }

    /**
     * Holds the level to broadcast in, the game whose vendor is looked up when the sync fires, and
     * the absolute server tick at which it is due.
     */
    private record PendingVendorSync(ServerLevel level, pz game, int dueTick) {
    }
}
