/*
 * Posts the all-time leaderboard as a Discord channel message on a repeating schedule.
 * reloadFromConfig and stop, both synchronized on the class, are the only code that touches the
 * single static scheduler, and a reload always stops the old one first, so at most one poster runs
 * at a time. Each run builds the board on the server thread, turns it into a JSON body with
 * message, and sends it with the shared HttpClient. Exceptions inside a run are logged instead of
 * thrown, because a task that throws would cancel the later runs of scheduleAtFixedRate.
 */
package dev.quadelix.mercfrontcore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.LeaderboardManager;
import dev.quadelix.mercfrontcore.data.LeaderboardPeriod;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Posts the leaderboard to the configured Discord channel every interval while the bot is on,
 * pinging the leaderboard role when one is set. The token and the API base URL come from the
 * config file only.
 */
public final class DiscordLeaderboardBotService {
    /**
     * One client serves every run; its 10-second connect timeout pairs with the 10-second request
     * timeout set on each post.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Null whenever nothing is scheduled; it is read and written only inside the synchronized
     * methods.
     */
    private static ScheduledExecutorService scheduler;

    private DiscordLeaderboardBotService() {
    }

    /** Stops what runs, then starts posting again when the bot is on and has a channel. */
    public static synchronized void reloadFromConfig() {
        stop();
        MercFrontCoreConfig.DiscordBot bot = MercFrontCoreConfigManager.get().discordBot;
        if (!bot.enabled) {
            return;
        }
        if (bot.leaderboardBotChannelId == null || bot.leaderboardBotChannelId.isBlank()) {
            MercFrontCore.LOGGER.warn("Discord leaderboard bot is on but has no leaderboard channel id; nothing will be posted.");
            return;
        }
        // The interval has a floor of 0.1 hours, which also keeps the period above zero as
        // scheduleAtFixedRate requires: intervalHours 0 gives 0.1 × 3,600,000 = 360,000 ms, and 24
        // gives 86,400,000 ms.
        long periodMillis = (long) (Math.max(0.1D, bot.intervalHours) * TimeUnit.HOURS.toMillis(1));
        // A daemon thread cannot keep the JVM alive after the server exits.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MercFrontCore Discord leaderboard");
            thread.setDaemon(true);
            return thread;
        });
        // The initial delay of zero means each reload, including the one at server start, posts at
        // once.
        scheduler.scheduleAtFixedRate(DiscordLeaderboardBotService::postLeaderboard, 0L, periodMillis, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a post in progress, and postLeaderboard ends quietly when
            // that happens.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private static void postLeaderboard() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        MercFrontCoreConfig.DiscordBot bot = MercFrontCoreConfigManager.get().discordBot;
        try {
            // The board reads the server's players and stores, so it is built on the server thread;
            // only the post runs on the bot's thread.
            List<LeaderboardResponsePacket.Entry> entries = server.submit(() -> LeaderboardManager.build(server, LeaderboardPeriod.ALL_TIME)).get();
            // A base URL that ends in a slash would otherwise produce a double slash before
            // "/channels".
            HttpRequest request = HttpRequest.newBuilder(URI.create(trimSlash(bot.discordApiBaseUrl) + "/channels/" + bot.leaderboardBotChannelId.trim() + "/messages"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Authorization", "Bot " + bot.discordBotToken)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(message(entries, bot.leaderboardBotRoleId).toString()))
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division accepts any 2xx code, such as 200 or 204; a 429 gives 4 and is
            // logged with its body.
            if (response.statusCode() / 100 != 2) {
                MercFrontCore.LOGGER.warn("Discord refused the leaderboard post ({}): {}", response.statusCode(), response.body());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the executor's shutdown still sees it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            MercFrontCore.LOGGER.warn("Failed to post the leaderboard to Discord: {}", e.toString());
        }
    }

    /** The message body: the ranked players, with the role pinged first when one is set. */
    static JsonObject message(List<LeaderboardResponsePacket.Entry> entries, String roleId) {
        // A blank role id counts as unset, so both the mention text and the allowed role list stay
        // empty.
        boolean ping = roleId != null && !roleId.isBlank();
        StringBuilder content = new StringBuilder();
        if (ping) {
            content.append("<@&").append(roleId.trim()).append(">\n");
        }
        content.append("**Leaderboard**");
        if (entries.isEmpty()) {
            content.append("\nNo XP earned yet.");
        }
        for (int i = 0; i < entries.size(); i++) {
            LeaderboardResponsePacket.Entry entry = entries.get(i);
            // Ranks start at 1, and XP is grouped the US way, so 1234567 prints as "1,234,567" on
            // every server locale.
            content.append('\n').append(i + 1).append(". ").append(entry.username()).append(" - ")
                    .append(String.format(Locale.US, "%,d", entry.xp())).append(" XP");
        }
        JsonObject body = new JsonObject();
        body.addProperty("content", content.toString());
        JsonObject allowedMentions = new JsonObject();
        JsonArray roles = new JsonArray();
        if (ping) {
            roles.add(roleId.trim());
        }
        // An empty parse list stops Discord from acting on any mention text in the content, such
        // as a username like "@everyone". Only the role listed under roles can ping.
        allowedMentions.add("parse", new JsonArray());
        allowedMentions.add("roles", roles);
        body.add("allowed_mentions", allowedMentions);
        return body;
    }

    private static String trimSlash(String url) {
        // Only one trailing slash is removed.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
