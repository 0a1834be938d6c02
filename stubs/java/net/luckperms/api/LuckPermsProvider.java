/*
 * Stand-in for the LuckPerms permissions plugin's API (stubs/, not part of the mod): only the members
 * the mod reaches by reflection. It answers from <run folder>/luckperms.json, which a run can write:
 * {"users": {"<name or uuid>": {"prefix": "&c[Admin] ", "permissions": {"<node or prefix*>": true}}}}
 */
package net.luckperms.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class LuckPermsProvider {
    private static final LuckPerms API = new LuckPerms();

    private LuckPermsProvider() {
    }

    /**
     * Always returns the API; LuckPerms throws an IllegalStateException when its API is not
     * loaded.
     */
    public static LuckPerms get() {
        return API;
    }

    /** The data of one user in luckperms.json, found by UUID or by name; null when absent. */
    static JsonObject userData(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Path file = server == null ? null : server.getFile("luckperms.json");
        if (file == null || !Files.exists(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject users = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("users");
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            for (Map.Entry<String, JsonElement> entry : users.entrySet()) {
                if (entry.getKey().equals(uuid.toString()) || online != null && entry.getKey().equalsIgnoreCase(online.getScoreboardName())) {
                    return entry.getValue().getAsJsonObject();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static final class LuckPerms {
        public PlayerAdapter getPlayerAdapter(Class<?> playerType) {
            if (!ServerPlayer.class.isAssignableFrom(playerType)) {
                throw new IllegalArgumentException("Player class " + playerType.getName() + " does not equal ServerPlayer");
            }
            return new PlayerAdapter();
        }

        public UserManager getUserManager() {
            return new UserManager();
        }
    }

    public static final class PlayerAdapter {
        public CachedPermissionData getPermissionData(ServerPlayer player) {
            return new User(player.getUUID()).getCachedData().getPermissionData();
        }

        public CachedMetaData getMetaData(ServerPlayer player) {
            return new User(player.getUUID()).getCachedData().getMetaData();
        }
    }

    public static final class UserManager {
        public User getUser(UUID uuid) {
            // Null for any user missing from luckperms.json, even an online player; LuckPerms
            // returns every user it has loaded, online players among them.
            return userData(uuid) == null ? null : new User(uuid);
        }

        public CompletableFuture<User> loadUser(UUID uuid) {
            return CompletableFuture.completedFuture(new User(uuid));
        }
    }

    public static final class User {
        private final JsonObject data;

        User(UUID uuid) {
            // Rereads luckperms.json for each User made, so edits apply at once, while LuckPerms
            // answers from cached data.
            JsonObject found = userData(uuid);
            this.data = found == null ? new JsonObject() : found;
        }

        public CachedDataManager getCachedData() {
            return new CachedDataManager(data);
        }

        public List<Node> getNodes() {
            List<Node> nodes = new ArrayList<>();
            if (data.has("permissions")) {
                data.getAsJsonObject("permissions").entrySet().forEach(entry -> nodes.add(new Node(entry.getKey(), entry.getValue().getAsBoolean())));
            }
            return nodes;
        }
    }

    public record Node(String getKey, boolean getValue) {
    }

    public record CachedDataManager(JsonObject data) {
        public CachedPermissionData getPermissionData() {
            return new CachedPermissionData(data);
        }

        public CachedMetaData getMetaData() {
            return new CachedMetaData(data);
        }
    }

    /** Answers only exact nodes; wildcards are left to the user's own nodes, as the mod reads them. */
    public record CachedPermissionData(JsonObject data) {
        /**
         * Reads only the user's own entries; LuckPerms also counts permissions inherited from
         * groups.
         */
        public Tristate checkPermission(String node) {
            JsonObject permissions = data.has("permissions") ? data.getAsJsonObject("permissions") : new JsonObject();
            return permissions.has(node) ? (permissions.get(node).getAsBoolean() ? Tristate.TRUE : Tristate.FALSE) : Tristate.UNDEFINED;
        }
    }

    public record CachedMetaData(JsonObject data) {
        /**
         * Only the user's own prefix; LuckPerms picks the highest-priority prefix, groups
         * included.
         */
        public String getPrefix() {
            return data.has("prefix") ? data.get("prefix").getAsString() : null;
        }
    }

    public enum Tristate {
        TRUE, FALSE, UNDEFINED;

        public boolean asBoolean() {
            return this == TRUE;
        }
    }
}
