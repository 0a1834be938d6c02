/*
 * Checks the path of Discord giveaway claims. link ties a player to a Discord user id through the
 * same create-code and consume-code steps verification uses. A giveaway is made in GiveawayStore,
 * and GiveawayService.claimForDiscordUser returns a ClaimOutcome, whose status and reward are
 * compared. The skin and pattern tests then look at the player's chat, the client's owned skins or
 * PlayerGunPatternStore. The last test calls GiveawayStore from eight threads at once to check
 * that the counts stay exact.
 */
package dev.quadelix.mercfrontcore.server;

import static dev.quadelix.mercfrontcore.StandInHostFixture.THOMPSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.data.DiscordVerificationStore;
import dev.quadelix.mercfrontcore.data.GiveawayStore;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/** Giveaway codes claimed from Discord, called as the server's Discord side would call the service. */
class GiveawayServiceTest {

    /** Links the player to the Discord user as the verification flow does: a code made in game, used on Discord. */
    private static void link(MinecraftServer server, ServerPlayer player, String discordUserId) {
        DiscordVerificationStore links = DiscordVerificationStore.getInstance();
        String code = links.createCode(player.getUUID(), player.getScoreboardName()).code();
        // The code created in game for this player is consumed with the Discord id, so the later
        // claim finds the link from that id.
        links.consumeCode(server, code, discordUserId, player.getScoreboardName() + "#0", "guild");
    }

    @Test
    void aLinkedUserClaimsASkinAndTheOnlinePlayerSeesIt() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        link(host.server(), dev, "discord-dev");
        // The skin name has spaces around it, and the expected outcome holds "jungle", so names
        // are trimmed when the giveaway is made or claimed.
        String code = GiveawayStore.getInstance().createInstant(GiveawayStore.RewardKind.SKIN, THOMPSON.toString(), " jungle ", 1, "admin").code();
        dev.drainReceived();

        // The code is lowercased before claiming, and the claim still succeeds, so codes match
        // regardless of case.
        GiveawayService.ClaimOutcome outcome = GiveawayService.claimForDiscordUser(host.server(), "discord-dev", code.toLowerCase());
        // Runs the client's queued tasks so AddonClientData has taken in what the server sent
        // before it is checked.
        host.minecraft().runTasks();

        assertEquals(GiveawayService.ClaimOutcome.success(GiveawayStore.RewardKind.SKIN, "Dev", THOMPSON, "jungle", 0), outcome);
        assertTrue(dev.drainReceived().contains("A Discord giveaway skin was added to your cosmetics."));
        assertTrue(AddonClientData.getInstance().getOwnedGunSkins().get(THOMPSON).ownedSkins().contains("jungle"));
    }

    @Test
    void aLinkedUserClaimsAnAddonPattern() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer player = host.playerOrJoin("PatternWinner");
        link(host.server(), player, "discord-pattern-winner");
        String code = GiveawayStore.getInstance().createInstant(GiveawayStore.RewardKind.PATTERN, THOMPSON.toString(), "camo", 1, "admin").code();

        assertEquals(GiveawayService.Status.SUCCESS, GiveawayService.claimForDiscordUser(host.server(), "discord-pattern-winner", code).status());
        assertEquals("camo", PlayerGunPatternStore.getInstance().getPlayerPatterns(player.getUUID()).get(THOMPSON.toString()).selectedPattern());
        assertTrue(player.drainReceived().contains("A Discord giveaway pattern was added to your cosmetics."));
    }

    /** Unlinked, unknown, already claimed, used up, closed, and a reward the gun does not have. */
    @Test
    void aClaimIsRefusedWithItsStatus() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        MinecraftServer server = host.server();
        link(server, host.playerOrJoin("FirstClaimer"), "discord-first");
        link(server, host.playerOrJoin("LateClaimer"), "discord-late");
        GiveawayStore giveaways = GiveawayStore.getInstance();
        // One claim allowed: the three claims of this code below step through success, a repeat by
        // the same user and a second user.
        String code = giveaways.createInstant(GiveawayStore.RewardKind.SKIN, Host.STARTER_ITEM.toString(), "winter", 1, "admin").code();
        String closed = giveaways.createInstant(GiveawayStore.RewardKind.SKIN, Host.STARTER_ITEM.toString(), "winter", 5, "admin").code();
        // This giveaway has five claims left but is closed, so it is refused as CLOSED rather than
        // EXHAUSTED.
        giveaways.close(closed);
        // "Winter" differs from "winter" only in case. The giveaway is still created, and the
        // claim is refused with a message naming the skin and the item.
        String unknownSkin = giveaways.createInstant(GiveawayStore.RewardKind.SKIN, Host.STARTER_ITEM.toString(), "Winter", 5, "admin").code();

        // An unlinked Discord id is refused even with a valid code.
        assertEquals(GiveawayService.Status.NOT_VERIFIED, GiveawayService.claimForDiscordUser(server, "discord-stranger", code).status());
        assertEquals(GiveawayService.Status.INVALID, GiveawayService.claimForDiscordUser(server, "discord-first", "NOSUCHCODE").status());
        assertEquals(GiveawayService.Status.SUCCESS, GiveawayService.claimForDiscordUser(server, "discord-first", code).status());
        assertEquals(GiveawayService.Status.ALREADY_CLAIMED, GiveawayService.claimForDiscordUser(server, "discord-first", code).status());
        // A different user hits the one-claim limit that discord-first used up.
        assertEquals(GiveawayService.Status.EXHAUSTED, GiveawayService.claimForDiscordUser(server, "discord-late", code).status());
        assertEquals(GiveawayService.Status.CLOSED, GiveawayService.claimForDiscordUser(server, "discord-late", closed).status());
        assertEquals(GiveawayService.ClaimOutcome.invalid("Unknown skin 'Winter' for bf:m1_garand."),
                GiveawayService.claimForDiscordUser(server, "discord-late", unknownSkin));
    }

    /** Claims and joins from several threads at once each count once, up to the claims allowed. */
    @Test
    void concurrentClaimsAndJoinsAreEachKept() throws Exception {
        StandInHostFixture.hostWithThompson();
        GiveawayStore giveaways = GiveawayStore.getInstance();
        // Eight threads each make 200 claims with a fresh random UUID, 1600 attempts in all. So no
        // claim is a repeat, and exactly the 1000 allowed should succeed.
        String code = giveaways.createInstant(GiveawayStore.RewardKind.SKIN, THOMPSON.toString(), "jungle", 1000, "admin").code();
        // The timed giveaway ends a minute later, so every one of the 1600 joins, each with a new
        // UUID, falls while it is open.
        String timed = giveaways.createTimed(GiveawayStore.RewardKind.SKIN, THOMPSON.toString(), "jungle", 1, System.currentTimeMillis() + 60_000L, "admin").code();
        AtomicInteger claimed = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            threads.add(Thread.ofPlatform().start(() -> {
                for (int i = 0; i < 200; i++) {
                    if (giveaways.claim(code, UUID.randomUUID()).status() == GiveawayStore.Status.SUCCESS) {
                        claimed.incrementAndGet();
                    }
                    giveaways.joinTimed(timed, UUID.randomUUID());
                }
            }));
        }
        for (Thread thread : threads) {
            thread.join();
        }

        // The success count and the stored claimers must agree, so no successful claim is lost or
        // counted twice.
        assertEquals(1000, claimed.get());
        assertEquals(1000, giveaways.get(code).claimedBy().size());
        assertEquals(1600, giveaways.get(timed).entrants().size());
    }
}
