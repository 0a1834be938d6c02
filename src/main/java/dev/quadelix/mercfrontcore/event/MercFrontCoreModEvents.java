/*
 * Registers the mod's network payloads with NeoForge under one protocol version, pairing each
 * payload's ID and stream codec with a handler. Each handler is a lambda that forwards the payload
 * and context to a static method on the payload class. Payloads sent from server to client go to
 * handleClient, and payloads sent from client to server go to handleServer. GUI payloads are split
 * off into registerGuiPayloads. On a client distribution, that method hands the registrar to a
 * client-only class loaded by name. Elsewhere, it registers the admin-config-screen payload with
 * an empty handler.
 */
package dev.quadelix.mercfrontcore.event;

import dev.quadelix.mercfrontcore.net.packet.AdminAccessSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.ApplyPlayerGunNameTagPacket;
import dev.quadelix.mercfrontcore.net.packet.ClearProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.LeaveMatchTeleportPacket;
import dev.quadelix.mercfrontcore.net.packet.NewProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.OpenAdminConfigScreenPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerClanTagSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerPrefixSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerReplayAimStateSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.RenameClanPacket;
import dev.quadelix.mercfrontcore.net.packet.SaveAdminConfigPacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunPatternPacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerGunSkinPacket;
import dev.quadelix.mercfrontcore.net.packet.SelectPlayerKillCardFramePacket;
import dev.quadelix.mercfrontcore.net.packet.SetClassRanksPacket;
import dev.quadelix.mercfrontcore.net.packet.SetProfileOverridesPacket;
import dev.quadelix.mercfrontcore.net.packet.SetProfileOverridesPropertyPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeActionPacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static holder only; the private constructor prevents instances.
 */
public final class MercFrontCoreModEvents {
    private MercFrontCoreModEvents() {
    }

    /**
     * Receives the registration event and registers every payload this class knows about on the
     * registrar it obtains. A payload missing here has no codec or handler on either side, so it
     * cannot be sent or received.
     */
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // The string is the protocol version for this registrar's payloads. A peer that registers
        // a different version string for them is not treated as compatible.
        PayloadRegistrar registrar = event.registrar("1");
        // playToClient marks the payload as server-to-client, so its handler runs on the receiving
        // client. The codec converts the payload to and from the network buffer.
        registrar.playToClient(AdminAccessSyncPacket.ID, AdminAccessSyncPacket.PACKET_CODEC,
                (payload, context) -> AdminAccessSyncPacket.handleClient(payload, context));
        registrar.playToClient(SetProfileOverridesPacket.ID, SetProfileOverridesPacket.PACKET_CODEC,
                (payload, context) -> SetProfileOverridesPacket.handleClient(payload, context));
        registrar.playToClient(NewProfileOverridesPacket.ID, NewProfileOverridesPacket.PACKET_CODEC,
                (payload, context) -> NewProfileOverridesPacket.handleClient(payload, context));
        registrar.playToClient(ClearProfileOverridesPacket.ID, ClearProfileOverridesPacket.PACKET_CODEC,
                (payload, context) -> ClearProfileOverridesPacket.handleClient(payload, context));
        registrar.playToClient(SetProfileOverridesPropertyPacket.ID, SetProfileOverridesPropertyPacket.PACKET_CODEC,
                (payload, context) -> SetProfileOverridesPropertyPacket.handleClient(payload, context));
        registrar.playToClient(PlayerGunSkinStatePacket.ID, PlayerGunSkinStatePacket.PACKET_CODEC,
                (payload, context) -> PlayerGunSkinStatePacket.handleClient(payload, context));
        registrar.playToClient(PlayerGunPatternStatePacket.ID, PlayerGunPatternStatePacket.PACKET_CODEC,
                (payload, context) -> PlayerGunPatternStatePacket.handleClient(payload, context));
        registrar.playToClient(PlayerReplayAimStateSyncPacket.ID, PlayerReplayAimStateSyncPacket.PACKET_CODEC,
                (payload, context) -> PlayerReplayAimStateSyncPacket.handleClient(payload, context));
        registrar.playToClient(PlayerClanTagSyncPacket.ID, PlayerClanTagSyncPacket.PACKET_CODEC,
                (payload, context) -> PlayerClanTagSyncPacket.handleClient(payload, context));
        registrar.playToClient(PlayerKillCardFrameSyncPacket.ID, PlayerKillCardFrameSyncPacket.PACKET_CODEC,
                (payload, context) -> PlayerKillCardFrameSyncPacket.handleClient(payload, context));
        registrar.playToClient(PlayerKillCardFrameStatePacket.ID, PlayerKillCardFrameStatePacket.PACKET_CODEC,
                (payload, context) -> PlayerKillCardFrameStatePacket.handleClient(payload, context));
        registrar.playToClient(PlayerPrefixSyncPacket.ID, PlayerPrefixSyncPacket.PACKET_CODEC,
                (payload, context) -> PlayerPrefixSyncPacket.handleClient(payload, context));
        registrar.playToClient(SetClassRanksPacket.ID, SetClassRanksPacket.PACKET_CODEC,
                (payload, context) -> SetClassRanksPacket.handleClient(payload, context));
        registrar.playToClient(LeaderboardResponsePacket.ID, LeaderboardResponsePacket.PACKET_CODEC,
                (payload, context) -> LeaderboardResponsePacket.handleClient(payload, context));
        registrar.playToClient(FriendsStatusResponsePacket.ID, FriendsStatusResponsePacket.PACKET_CODEC,
                (payload, context) -> FriendsStatusResponsePacket.handleClient(payload, context));
        registrar.playToClient(TradeStatePacket.ID, TradeStatePacket.PACKET_CODEC,
                (payload, context) -> TradeStatePacket.handleClient(payload, context));
        // GUI payloads are placed in their own method because their handlers differ by
        // distribution.
        registerGuiPayloads(registrar);
        // playToServer marks the payload as client-to-server. The handler runs on the server with
        // the context of the sending client's connection.
        registrar.playToServer(SelectPlayerGunSkinPacket.ID, SelectPlayerGunSkinPacket.PACKET_CODEC,
                (payload, context) -> SelectPlayerGunSkinPacket.handleServer(payload, context));
        registrar.playToServer(ApplyPlayerGunNameTagPacket.ID, ApplyPlayerGunNameTagPacket.PACKET_CODEC,
                (payload, context) -> ApplyPlayerGunNameTagPacket.handleServer(payload, context));
        registrar.playToServer(SelectPlayerGunPatternPacket.ID, SelectPlayerGunPatternPacket.PACKET_CODEC,
                (payload, context) -> SelectPlayerGunPatternPacket.handleServer(payload, context));
        registrar.playToServer(SelectPlayerKillCardFramePacket.ID, SelectPlayerKillCardFramePacket.PACKET_CODEC,
                (payload, context) -> SelectPlayerKillCardFramePacket.handleServer(payload, context));
        registrar.playToServer(LeaderboardRequestPacket.ID, LeaderboardRequestPacket.PACKET_CODEC,
                (payload, context) -> LeaderboardRequestPacket.handleServer(payload, context));
        registrar.playToServer(FriendsStatusRequestPacket.ID, FriendsStatusRequestPacket.PACKET_CODEC,
                (payload, context) -> FriendsStatusRequestPacket.handleServer(payload, context));
        registrar.playToServer(RenameClanPacket.ID, RenameClanPacket.PACKET_CODEC,
                (payload, context) -> RenameClanPacket.handleServer(payload, context));
        registrar.playToServer(TradeActionPacket.ID, TradeActionPacket.PACKET_CODEC,
                (payload, context) -> TradeActionPacket.handleServer(payload, context));
        registrar.playToServer(LeaveMatchTeleportPacket.ID, LeaveMatchTeleportPacket.PACKET_CODEC,
                (payload, context) -> LeaveMatchTeleportPacket.handleServer(payload, context));
        registrar.playToServer(SaveAdminConfigPacket.ID, SaveAdminConfigPacket.PACKET_CODEC,
                (payload, context) -> SaveAdminConfigPacket.handleServer(payload, context));

    }

    /**
     * Registers the GUI payloads by one of two routes and never both. On a client, a reflectively
     * loaded registrar is used; otherwise the admin-config-screen payload is registered with a
     * handler that ignores it.
     */
    private static void registerGuiPayloads(PayloadRegistrar registrar) {
        // The distribution reflects the physical side. A single-player game runs its integrated
        // server inside the client distribution, so it also takes this branch.
        if (FMLEnvironment.dist.isClient()) {
            // Loaded by name so client-only classes are never touched on a dedicated server
            try {
                // The class is resolved only at runtime, so renaming or moving it compiles fine
                // but fails here with ClassNotFoundException. Class.forName also runs the class's
                // static initialisers.
                Class<?> registrarClass = Class.forName("dev.quadelix.mercfrontcore.client.net.MercFrontCoreClientPayloadRegistrar");
                // The target must be a public static method named register that takes exactly one
                // PayloadRegistrar. Passing null as the receiver works only because the method is
                // static. If register itself throws, the error arrives wrapped in
                // InvocationTargetException and is caught below.
                registrarClass.getMethod("register", PayloadRegistrar.class).invoke(null, registrar);
            } catch (ReflectiveOperationException e) {
                // Wrapping the error in an unchecked exception aborts registration loudly rather
                // than letting the client run with its GUI payload handlers missing.
                throw new RuntimeException("Failed to register FrontCore client GUI payload handlers.", e);
            }
            // Returning skips the empty-handler registration below, which is meant only for
            // non-client distributions.
            return;
        }
        // Outside the client the payload is still registered, but its handler does nothing
        registrar.playToClient(OpenAdminConfigScreenPacket.ID, OpenAdminConfigScreenPacket.PACKET_CODEC,
                (payload, context) -> {
                });
    }
}
