/*
 * Covers how leaderboards are built and posted. withXp gives players XP on the shared host,
 * LeaderboardManager.build ranks them for a LeaderboardPeriod, and DiscordLeaderboardBotService
 * posts the ranking to a local server that records each post. The period test loads PlayerXpStore
 * from a file it writes, then loads the host's data back.
 */
package dev.quadelix.mercfrontcore.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.a;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.LeaderboardManager;
import dev.quadelix.mercfrontcore.data.LeaderboardPeriod;
import dev.quadelix.mercfrontcore.data.PlayerXpStore;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.discord.DiscordStandInServer;
import standin.host.Host;

class LeaderboardTest {
    private static ServerPlayer withXp(Host host, String name, int xp) {
        ServerPlayer player = host.playerOrJoin(name);
        a.a().a(player).setExp(xp);
        return player;
    }

    private static List<String> names(List<LeaderboardResponsePacket.Entry> entries) {
        return entries.stream().map(LeaderboardResponsePacket.Entry::username).toList();
    }

    @Test
    void playersAreRankedByXpWithTiesByNameAndNoXpLeftOut() throws Exception {
        Host host = StandInHostFixture.host();
        withXp(host, "Zed", 3000);
        withXp(host, "amy", 3000);
        withXp(host, "Bert", 4000);
        withXp(host, "Idle", 0);

        // An unknown period id falls back to ALL_TIME, as the next assertion checks.
        List<String> ranked = names(LeaderboardManager.build(host.server(), LeaderboardPeriod.fromId("no_such_period")));

        assertEquals(LeaderboardPeriod.ALL_TIME, LeaderboardPeriod.fromId("no_such_period"));
        // Only this test's names are kept, since players from other tests may be ranked too.
        // Bert's 4000 leads, the tie at 3000 puts "amy" before "Zed" by name regardless of case,
        // and Idle with 0 XP is left out.
        assertEquals(List.of("Bert", "amy", "Zed"), ranked.stream().filter(List.of("Bert", "amy", "Zed", "Idle")::contains).toList());
    }

    @Test
    void aWeeklyBoardCountsTheXpGainedSinceTheWeekBegan() throws Exception {
        Host host = StandInHostFixture.host();
        Path stored = Files.createTempDirectory("xp-run");
        // The key of the current week: the file records 2500 XP at its start, so the weekly board
        // should show 3000 minus 2500, that is 500.
        String week = LeaderboardPeriod.WEEKLY.spanKey(LocalDate.now());
        Files.createDirectories(stored.resolve("mercfrontcore"));
        Files.writeString(stored.resolve("mercfrontcore").resolve("player_xp.json"), "{\"" + UUID.randomUUID()
                + "\": {\"exp\": 3000, \"username\": \"Veteran\", \"spanStarts\": {\"" + week + "\": 2500}}}");
        // A MinecraftServer built on the temp folder makes load read player_xp.json from that
        // folder's mercfrontcore directory.
        PlayerXpStore.getInstance().load(new MinecraftServer(stored));

        List<LeaderboardResponsePacket.Entry> weekly = LeaderboardManager.build(host.server(), LeaderboardPeriod.WEEKLY);
        List<LeaderboardResponsePacket.Entry> monthly = LeaderboardManager.build(host.server(), LeaderboardPeriod.MONTHLY);

        assertEquals(List.of(500), weekly.stream().filter(entry -> entry.username().equals("Veteran")).map(LeaderboardResponsePacket.Entry::xp).toList());
        // The file records no start for the month, and Veteran is then left off the monthly board.
        assertTrue(names(monthly).stream().noneMatch("Veteran"::equals));
        // Loading the host's own data again keeps Veteran out of later tests.
        PlayerXpStore.getInstance().load(host.server());
    }

    @Test
    void botPostsTheRankedPlayersWhileOnAndWithAChannel() throws Exception {
        Host host = StandInHostFixture.host();
        withXp(host, "Poster", 90000);
        MercFrontCoreConfig.DiscordBot bot = MercFrontCoreConfigManager.get().discordBot;
        // Port 0 lets the recording server take any free port, and baseUrl points the bot at it.
        try (DiscordStandInServer discord = DiscordStandInServer.start(0)) {
            bot.discordApiBaseUrl = discord.baseUrl();
            bot.discordBotToken = "token";
            bot.leaderboardBotChannelId = "42";
            bot.leaderboardBotRoleId = "7";
            bot.intervalHours = 0.1D;
            bot.enabled = true;
            DiscordLeaderboardBotService.reloadFromConfig();
            // Ticks until the first post arrives, up to 100 ticks.
            for (int wait = 0; wait < 100 && discord.posts().isEmpty(); wait++) {
                host.tick(1);
            }
            // The bot is then disabled, and re-enabled with a blank channel. After 300 ms only the
            // one post may exist, so neither setting posts again.
            bot.enabled = false;
            DiscordLeaderboardBotService.reloadFromConfig();
            bot.enabled = true;
            bot.leaderboardBotChannelId = "";
            DiscordLeaderboardBotService.reloadFromConfig();
            Thread.sleep(300);

            assertEquals(1, discord.posts().size());
            DiscordStandInServer.Post post = discord.posts().get(0);
            assertEquals("42", post.channelId());
            // The token is sent in the Authorization header with a "Bot " prefix.
            assertEquals("Bot token", post.authorization());
            // The post starts with the role mention and a heading. Poster's 90000 XP is shown with
            // a thousands separator as "90,000".
            assertTrue(post.content().startsWith("<@&7>\n**Leaderboard**\n1. Poster - 90,000 XP"), post.content());
        } finally {
            // A fresh default DiscordBot config plus a reload leaves the bot as configured before
            // the test.
            MercFrontCoreConfigManager.get().discordBot = new MercFrontCoreConfig.DiscordBot();
            DiscordLeaderboardBotService.reloadFromConfig();
        }
    }
}
