/*
 * Keeps one shared, mutual friend graph between player UUIDs along with each player's last-known
 * name, saved as friends.json under the server's mercfrontcore directory. The file holds a
 * "profiles" object mapping UUID to name and a "friends" object mapping UUID to an array of UUIDs.
 * addFriendship and removeFriendship always update both players' sets, and load restores that
 * symmetry with normalizeFriendships. These mutators do not save, so callers must call save
 * themselves to persist changes.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.MinecraftServer;

public final class FriendStore {
	private static final FriendStore INSTANCE = new FriendStore();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String DATA_DIR = "mercfrontcore";
	private static final String FRIENDS_FILE = "friends.json";

	/**
	 * Names used for display and search; players without an entry show as their UUID string.
	 */
	private final ConcurrentMap<UUID, String> knownNames = new ConcurrentHashMap<>();
	/**
	 * Adjacency sets using concurrent key sets; a player whose set empties is removed from the
	 * map.
	 */
	private final ConcurrentMap<UUID, Set<UUID>> friendships = new ConcurrentHashMap<>();

	private FriendStore() {
	}

	public static FriendStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Clears both maps first; a parse failure is logged and keeps whatever was read before it.
	 */
	public void load(MinecraftServer server) {
		knownNames.clear();
		friendships.clear();

		Path path = getPath(server);
		if (Files.notExists(path)) {
			return;
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			JsonObject profiles = root.has("profiles") ? root.getAsJsonObject("profiles") : new JsonObject();
			for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
				UUID uuid = parseUuid(entry.getKey());
				// Only primitive values are taken as names.
				if (uuid == null || !entry.getValue().isJsonPrimitive()) {
					continue;
				}

				knownNames.put(uuid, entry.getValue().getAsString());
			}

			JsonObject friends = root.has("friends") ? root.getAsJsonObject("friends") : new JsonObject();
			for (Map.Entry<String, JsonElement> entry : friends.entrySet()) {
				UUID uuid = parseUuid(entry.getKey());
				if (uuid == null || !entry.getValue().isJsonArray()) {
					continue;
				}

				LinkedHashSet<UUID> values = new LinkedHashSet<>();
				for (JsonElement element : entry.getValue().getAsJsonArray()) {
					UUID friendUuid = element.isJsonPrimitive() ? parseUuid(element.getAsString()) : null;
					// Self-references and unparseable or non-string ids are dropped while loading.
					if (friendUuid != null && !friendUuid.equals(uuid)) {
						values.add(friendUuid);
					}
				}

				// Players with no valid friends get no entry rather than an empty set.
				if (!values.isEmpty()) {
					friendships.put(uuid, ConcurrentHashMap.newKeySet(values.size()));
					friendships.get(uuid).addAll(values);
				}
			}

			// Adds missing reverse edges: if A lists B but B does not list A, B gains A.
			normalizeFriendships();
		} catch (Exception e) {
			MercFrontCore.LOGGER.error("Failed to load friends from {}", path, e);
		}
	}

	/**
	 * Blank names and empty sets are skipped. Each friend list is sorted by UUID order so the
	 * output is stable. I/O errors are logged, not thrown.
	 */
	public void save(MinecraftServer server) {
		Path path = getPath(server);
		try {
			Files.createDirectories(path.getParent());

			JsonObject root = new JsonObject();
			JsonObject profiles = new JsonObject();
			for (Map.Entry<UUID, String> entry : knownNames.entrySet()) {
				if (entry.getValue() == null || entry.getValue().isBlank()) {
					continue;
				}

				profiles.addProperty(entry.getKey().toString(), entry.getValue());
			}
			root.add("profiles", profiles);

			JsonObject friends = new JsonObject();
			for (Map.Entry<UUID, Set<UUID>> entry : friendships.entrySet()) {
				if (entry.getValue().isEmpty()) {
					continue;
				}

				JsonArray array = new JsonArray();
				entry.getValue().stream().sorted().forEach(friend -> array.add(friend.toString()));
				friends.add(entry.getKey().toString(), array);
			}
			root.add("friends", friends);

			try (Writer writer = Files.newBufferedWriter(path)) {
				GSON.toJson(root, writer);
			}
		} catch (IOException e) {
			MercFrontCore.LOGGER.error("Failed to save friends to {}", path, e);
		}
	}

	/**
	 * Null or blank names are ignored, so a known name is never cleared.
	 */
	public void setKnownName(UUID uuid, String username) {
		if (uuid == null || username == null || username.isBlank()) {
			return;
		}

		knownNames.put(uuid, username);
	}

	public String getKnownName(UUID uuid) {
		return uuid == null ? "unknown" : knownNames.getOrDefault(uuid, uuid.toString());
	}

	/**
	 * Linear, case-insensitive scan. If two UUIDs share a name, whichever the map iterates to
	 * first is returned.
	 */
	public UUID findByName(String query) {
		if (query == null || query.isBlank()) {
			return null;
		}

		for (Map.Entry<UUID, String> entry : knownNames.entrySet()) {
			if (entry.getValue().equalsIgnoreCase(query)) {
				return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Checks only first's set, relying on every edge being stored on both sides.
	 */
	public boolean areFriends(UUID first, UUID second) {
		return friendships.getOrDefault(first, Set.of()).contains(second);
	}

	/**
	 * Null ids and self-friendship are ignored; both names are refreshed before the edges are
	 * added.
	 */
	public void addFriendship(UUID first, String firstName, UUID second, String secondName) {
		if (first == null || second == null || first.equals(second)) {
			return;
		}

		setKnownName(first, firstName);
		setKnownName(second, secondName);

		friendships.computeIfAbsent(first, ignored -> ConcurrentHashMap.newKeySet()).add(second);
		friendships.computeIfAbsent(second, ignored -> ConcurrentHashMap.newKeySet()).add(first);
	}

	/**
	 * Removes both directions and drops any set left empty; returns true if either side held the
	 * edge.
	 */
	public boolean removeFriendship(UUID first, UUID second) {
		boolean changed = false;

		Set<UUID> firstSet = friendships.get(first);
		if (firstSet != null) {
			changed |= firstSet.remove(second);
			if (firstSet.isEmpty()) {
				friendships.remove(first);
			}
		}

		Set<UUID> secondSet = friendships.get(second);
		if (secondSet != null) {
			changed |= secondSet.remove(first);
			if (secondSet.isEmpty()) {
				friendships.remove(second);
			}
		}

		return changed;
	}

	/**
	 * Sorted case-insensitively by known name, with unknown players ordered by their UUID string.
	 */
	public List<UUID> getFriends(UUID uuid) {
		Set<UUID> values = friendships.get(uuid);
		if (values == null || values.isEmpty()) {
			return List.of();
		}

		return values.stream()
				.sorted((a, b) -> getKnownName(a).compareToIgnoreCase(getKnownName(b)))
				.toList();
	}

	// Makes every friendship mutual and drops self-references and empty sets
	private void normalizeFriendships() {
		// Works on copies because computeIfAbsent may add new keys and entries may be removed
		// while looping.
		List<Map.Entry<UUID, Set<UUID>>> snapshot = new ArrayList<>(friendships.entrySet());
		for (Map.Entry<UUID, Set<UUID>> entry : snapshot) {
			UUID uuid = entry.getKey();
			for (UUID friend : List.copyOf(entry.getValue())) {
				if (friend.equals(uuid)) {
					entry.getValue().remove(friend);
					continue;
				}

				friendships.computeIfAbsent(friend, ignored -> ConcurrentHashMap.newKeySet()).add(uuid);
			}

			if (entry.getValue().isEmpty()) {
				friendships.remove(uuid);
			}
		}
	}

	private Path getPath(MinecraftServer server) {
		return server.getFile(DATA_DIR).resolve(FRIENDS_FILE);
	}

	/**
	 * Returns null for text that is not in UUID form.
	 */
	private static UUID parseUuid(String value) {
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}
}
