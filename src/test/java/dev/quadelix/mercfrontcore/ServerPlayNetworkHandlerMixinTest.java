/*
 * Checks two server-side rules on the shared test host. A player in a game who swaps hands keeps
 * both hands as they were and is sent the inventory again, while a player outside any game swaps
 * freely. An interaction is counted only on a live entity other than the player.
 */
package dev.quadelix.mercfrontcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.host.Host;

class ServerPlayNetworkHandlerMixinTest {
    @Test
    void offhandSwapIsBlockedAndResyncedOnlyInAGame() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer inGame = host.playerOrJoin("Soldier");
        ServerPlayer outside = host.playerOrJoin("Visitor");
        host.joinGame(inGame, "tdm", "Carentan");
        // Draining both players' received lines first leaves only what the swaps send.
        inGame.drainReceived();
        outside.drainReceived();

        host.swapOffhand(inGame);
        host.swapOffhand(outside);

        assertEquals("mainhand=1 bf:m1_garand offhand=empty", inGame.getInventory().toString());
        // One swap in a game yields two identical sync lines, each showing the unswapped hands.
        assertEquals(List.of("[InventoryMenu sync] mainhand=1 bf:m1_garand offhand=empty",
                "[InventoryMenu sync] mainhand=1 bf:m1_garand offhand=empty"), inGame.drainReceived());
        assertEquals("mainhand=empty offhand=1 bf:m1_garand", outside.getInventory().toString());
        assertTrue(outside.drainReceived().isEmpty());
        host.leaveGame(inGame);
    }

    @Test
    void interactionsWithMissingRemovedOrSelfTargetsAreDropped() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer player = host.playerOrJoin("Clicker");
        Entity live = host.spawnEntity();
        Entity removed = host.spawnEntity();
        removed.discard();

        host.interact(player, live.getId());
        host.interact(player, removed.getId());
        // No entity has id -1, so this interaction targets nothing.
        host.interact(player, -1);
        host.interact(player, player.getId());

        assertEquals(1, live.interactions);
        assertEquals(0, removed.interactions);
        assertEquals(0, player.interactions);
    }
}
