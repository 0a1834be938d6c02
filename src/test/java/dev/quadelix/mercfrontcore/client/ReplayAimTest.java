/*
 * Checks how another player's aim reaches the right arm pose. pose hands a new PlayerModel to rG's
 * a method and reads back rightArmPose. The aim is set in three ways: through the
 * ReplayAimTrackedPlayer cast, through the server's syncReplayAimState, or as a system chat line
 * built by ReplayAimMessageCodec, which the chat listener keeps out of the visible chat. With
 * nothing recorded, the game mode's own state decides, and a recorded false overrides it.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.fo;
import com.boehmod.blockfront.rG;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.entity.ReplayAimTrackedPlayer;
import dev.quadelix.mercfrontcore.server.event.MercFrontCoreServerEvents;
import dev.quadelix.mercfrontcore.util.ReplayAimMessageCodec;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel.ArmPose;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/** Another player's aim, as the client poses the player's model and reads the player's data. */
class ReplayAimTest {
    private static ArmPose pose(boolean localPlayer, fo playerData, AbstractClientPlayer player) throws Exception {
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>();
        new rG().a(StandInHostFixture.host().minecraft(), localPlayer, model, playerData, player, 0.0F, 1.0F);
        return model.rightArmPose;
    }

    private static RemotePlayer player(String name) throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        // Each call uses a random UUID so state recorded for one player cannot carry over to
        // another; the player is added to the client level.
        RemotePlayer player = new RemotePlayer(minecraft.level, UUID.randomUUID(), name);
        minecraft.level.addFreshEntity(player);
        return player;
    }

    @Test
    void anotherPlayersAimShowsFromTheSyncedFlagThePayloadOrTheChatMarker() throws Exception {
        Host host = StandInHostFixture.host();
        RemotePlayer flagged = player("Flagged");
        ((ReplayAimTrackedPlayer) flagged).mercfrontcore$setReplayAiming(true);
        assertEquals(ArmPose.BOW_AND_ARROW, pose(false, new fo(flagged.getUUID()), flagged));
        assertTrue(new fo(flagged.getUUID()).as());

        // The server passes the game-mode mod's aim payload on; the client reads the payload.
        ServerPlayer aimer = host.playerOrJoin("Aimer");
        // The server sends the aim state for aimer, and runTasks lets the client handle it before
        // the pose is read.
        MercFrontCoreServerEvents.syncReplayAimState(aimer, true);
        host.minecraft().runTasks();
        // This client player is never added to the level, yet it poses as aiming, because the
        // state is read for the aimer's UUID.
        RemotePlayer aimerOnClient = new RemotePlayer(host.minecraft().level, aimer.getUUID(), "Aimer");
        assertEquals(ArmPose.BOW_AND_ARROW, pose(false, new fo(aimer.getUUID()), aimerOnClient));

        RemotePlayer marked = player("Marked");
        ChatListener chat = new ChatListener(host.minecraft());
        // Empties the client chat first so the check below sees only what these two messages add.
        host.drainClientChat();
        chat.handleSystemMessage(Component.literal(ReplayAimMessageCodec.encode(marked.getUUID(), true)), false);
        chat.handleSystemMessage(Component.literal("Round two"), false);
        // The encoded aim line is consumed and not shown, while the ordinary line passes through.
        assertEquals(List.of("Round two"), host.drainClientChat());
        assertEquals(ArmPose.BOW_AND_ARROW, pose(false, new fo(marked.getUUID()), marked));
        assertTrue(new fo(marked.getUUID()).as());
    }

    @Test
    void withNothingRecordedTheGameModesOwnAimStaysAndARecordedStateOverridesIt() throws Exception {
        Host host = StandInHostFixture.host();
        RemotePlayer idle = player("Idle");
        fo data = new fo(idle.getUUID());
        // With nothing recorded, the data's own flag decides: EMPTY at first, then BOW_AND_ARROW
        // after setAiming(true).
        assertEquals(ArmPose.EMPTY, pose(false, data, idle));
        data.setAiming(true);
        assertEquals(ArmPose.BOW_AND_ARROW, pose(false, data, idle));

        // A recorded false from the chat marker overrides the earlier setAiming(true).
        new ChatListener(host.minecraft()).handleSystemMessage(Component.literal(ReplayAimMessageCodec.encode(idle.getUUID(), false)), false);
        assertFalse(data.as());
        assertEquals(ArmPose.EMPTY, pose(false, data, idle));

        // The local player's branch reads the game-mode mod's own flag when nothing is recorded.
        RemotePlayer local = player("Local");
        // The static is set to true and then back to false, and the false case must give EMPTY.
        rG.gW = true;
        assertEquals(ArmPose.BOW_AND_ARROW, pose(true, new fo(local.getUUID()), local));
        rG.gW = false;
        assertEquals(ArmPose.EMPTY, pose(true, new fo(local.getUUID()), local));
    }
}
