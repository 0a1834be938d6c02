/*
 * Part of the stand-in host (stubs/, not part of the mod). Stands in for Discord's HTTP API, which
 * can't be reached here: a small server on this machine that accepts channel message posts from a
 * bot token and keeps them. Runs and tests point the mod's Discord base URL at it.
 */
package standin.discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiscordStandInServer implements AutoCloseable {
    private static final Pattern CHANNEL_MESSAGES = Pattern.compile("/channels/(\\d+)/messages");
    private final HttpServer server;
    private final List<Post> posts = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

    /** A message a bot posted: its channel, its token and the JSON body it sent. */
    public record Post(String channelId, String authorization, JsonObject body) {
        public String content() {
            return body.has("content") ? body.get("content").getAsString() : "";
        }
    }

    private DiscordStandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on that port of the loopback address (0: a free port). */
    public static DiscordStandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DiscordStandInServer discord = new DiscordStandInServer(http);
        http.createContext("/", discord::handle);
        http.start();
        return discord;
    }

    /** The base URL a bot is pointed at, as it would be at https://discord.com/api/v10. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher channel = CHANNEL_MESSAGES.matcher(exchange.getRequestURI().getPath());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !channel.matches()) {
            reply(exchange, 404, "{\"message\": \"404: Not Found\", \"code\": 0}");
        } else if (authorization == null || !authorization.startsWith("Bot ") || authorization.length() <= 4) {
            reply(exchange, 401, "{\"message\": \"401: Unauthorized\", \"code\": 0}");
        } else {
            JsonObject json;
            try {
                json = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"message\": \"400: Bad Request\", \"code\": 50109}");
                return;
            }
            synchronized (this) {
                posts.add(new Post(channel.group(1), authorization, json));
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", String.valueOf(nextId.getAndIncrement()));
            message.addProperty("channel_id", channel.group(1));
            message.add("content", json.get("content"));
            reply(exchange, 200, message.toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
