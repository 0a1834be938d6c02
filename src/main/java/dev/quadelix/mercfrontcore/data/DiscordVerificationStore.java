/*
 * Keeps one shared, in-memory two-way mapping between Minecraft player UUIDs and Discord user ids,
 * together with short-lived verification codes, and saves only the links to pretty-printed JSON
 * under the server's mercfrontcore directory. A player first gets a code from createCode. A
 * Discord-side caller then passes that code to consumeCode, which removes it, drops any earlier
 * link on either side, records the new link and saves. Pending codes are never written out, and
 * load clears them. Two pairs of concurrent maps must be kept in step: linksByMinecraft with
 * minecraftByDiscordId, and pendingByCode with pendingCodeByPlayer.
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
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.MinecraftServer;

public final class DiscordVerificationStore {
	private static final DiscordVerificationStore INSTANCE = new DiscordVerificationStore();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String DATA_DIR = "mercfrontcore";
	private static final String LINKS_FILE = "discord_links.json";
	/**
	 * The 32 symbols leave out I, O, 0 and 1; six of them give 32^6 = 1,073,741,824 possible
	 * codes.
	 */
	private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final long CODE_TTL_MILLIS = Duration.ofMinutes(10).toMillis();

	private final SecureRandom random = new SecureRandom();
	/**
	 * Primary link table; minecraftByDiscordId is its reverse index and must point back to a key
	 * here.
	 */
	private final ConcurrentMap<UUID, DiscordLink> linksByMinecraft = new ConcurrentHashMap<>();
	private final ConcurrentMap<String, UUID> minecraftByDiscordId = new ConcurrentHashMap<>();
	/**
	 * A code's own entry; pendingCodeByPlayer maps each player to their single live code.
	 */
	private final ConcurrentMap<String, PendingCode> pendingByCode = new ConcurrentHashMap<>();
	private final ConcurrentMap<UUID, String> pendingCodeByPlayer = new ConcurrentHashMap<>();

	private DiscordVerificationStore() {
	}

	public static DiscordVerificationStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Clears every map first, so a missing file leaves the store empty. A parse failure is logged
	 * and keeps whatever links were read before it.
	 */
	public void load(MinecraftServer server) {
		linksByMinecraft.clear();
		minecraftByDiscordId.clear();
		pendingByCode.clear();
		pendingCodeByPlayer.clear();

		Path path = getPath(server);
		if (Files.notExists(path)) {
			return;
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			// A file without a "links" array loads no links.
			JsonArray links = root.has("links") ? root.getAsJsonArray("links") : new JsonArray();
			for (JsonElement element : links) {
				if (!element.isJsonObject()) {
					continue;
				}

				JsonObject object = element.getAsJsonObject();
				// A null field is read as a missing one.
				object.entrySet().removeIf(field -> field.getValue().isJsonNull());
				UUID minecraftUuid = parseUuid(object.has("minecraftUuid") ? object.get("minecraftUuid").getAsString() : null);
				String minecraftName = object.has("minecraftName") ? object.get("minecraftName").getAsString() : "";
				String discordUserId = object.has("discordUserId") ? object.get("discordUserId").getAsString().trim() : "";
				String discordUsername = object.has("discordUsername") ? object.get("discordUsername").getAsString() : "";
				String guildId = object.has("guildId") ? object.get("guildId").getAsString().trim() : "";
				long verifiedAt = object.has("verifiedAt") ? object.get("verifiedAt").getAsLong() : 0L;
				// Entries lacking a parseable UUID, a name or a Discord id are skipped; username
				// and guildId default to "" and verifiedAt to 0.
				if (minecraftUuid == null || minecraftName.isBlank() || discordUserId.isBlank()) {
					continue;
				}

				DiscordLink link = new DiscordLink(minecraftUuid, minecraftName, discordUserId, discordUsername, guildId, verifiedAt);
				// A later duplicate UUID or Discord id overwrites the earlier entry in that map.
				linksByMinecraft.put(minecraftUuid, link);
				minecraftByDiscordId.put(discordUserId, minecraftUuid);
			}
		} catch (Exception e) {
			MercFrontCore.LOGGER.error("Failed to load Discord verification links from {}", path, e);
		}
	}

	/**
	 * Rewrites the whole file from the current links, sorted case-insensitively by Minecraft name
	 * so its order is stable. I/O errors are logged, not thrown.
	 */
	public void save(MinecraftServer server) {
		Path path = getPath(server);
		try {
			Files.createDirectories(path.getParent());

			JsonObject root = new JsonObject();
			JsonArray links = new JsonArray();
			List<DiscordLink> snapshot = new ArrayList<>(linksByMinecraft.values());
			snapshot.sort((a, b) -> a.minecraftName.compareToIgnoreCase(b.minecraftName));
			for (DiscordLink link : snapshot) {
				JsonObject object = new JsonObject();
				object.addProperty("minecraftUuid", link.minecraftUuid.toString());
				object.addProperty("minecraftName", link.minecraftName);
				object.addProperty("discordUserId", link.discordUserId);
				object.addProperty("discordUsername", link.discordUsername);
				object.addProperty("guildId", link.guildId);
				object.addProperty("verifiedAt", link.verifiedAt);
				links.add(object);
			}
			root.add("links", links);

			try (Writer writer = Files.newBufferedWriter(path)) {
				GSON.toJson(root, writer);
			}
		} catch (IOException e) {
			MercFrontCore.LOGGER.error("Failed to save Discord verification links to {}", path, e);
		}
	}

	/**
	 * Expired codes are swept first. Any live code the player already has is then withdrawn, so
	 * each player holds at most one code at a time.
	 */
	public PendingCode createCode(UUID minecraftUuid, String minecraftName) {
		expirePendingCodes();

		String existing = pendingCodeByPlayer.remove(minecraftUuid);
		if (existing != null) {
			pendingByCode.remove(existing);
		}

		String code = nextCode();
		// Expiry is wall-clock epoch milliseconds, ten minutes from now.
		long expiresAt = System.currentTimeMillis() + CODE_TTL_MILLIS;
		PendingCode pending = new PendingCode(code, minecraftUuid, minecraftName, expiresAt);
		pendingByCode.put(code, pending);
		pendingCodeByPlayer.put(minecraftUuid, code);
		return pending;
	}

	/**
	 * Returns null when the player has no code or theirs has just been swept as expired.
	 */
	public PendingCode getPendingCode(UUID minecraftUuid) {
		expirePendingCodes();
		String code = pendingCodeByPlayer.get(minecraftUuid);
		return code == null ? null : pendingByCode.get(code);
	}

	public VerificationResult consumeCode(MinecraftServer server, String code, String discordUserId, String discordUsername, String guildId) {
		expirePendingCodes();
		if (code == null || code.isBlank()) {
			return VerificationResult.invalid();
		}

		// The code is trimmed and upper-cased, so " ab3k9x " matches "AB3K9X". Removing it before
		// the expiry test means a code can be used only once.
		PendingCode pending = pendingByCode.remove(code.trim().toUpperCase(Locale.ROOT));
		if (pending == null) {
			return VerificationResult.invalid();
		}

		// The two-argument remove clears the player's index only while it still points at this
		// code.
		pendingCodeByPlayer.remove(pending.minecraftUuid, pending.code);
		// Codes already expired were removed by the sweep above and come back INVALID; this
		// catches only one that lapses after that sweep.
		if (pending.expiresAt < System.currentTimeMillis()) {
			return VerificationResult.expired();
		}

		// Drop any previous link on either side so each account maps to at most one other
		DiscordLink existingMinecraft = linksByMinecraft.remove(pending.minecraftUuid);
		if (existingMinecraft != null) {
			minecraftByDiscordId.remove(existingMinecraft.discordUserId, pending.minecraftUuid);
		}

		UUID existingMinecraftUuid = minecraftByDiscordId.remove(discordUserId);
		if (existingMinecraftUuid != null) {
			linksByMinecraft.remove(existingMinecraftUuid);
		}

		DiscordLink link = new DiscordLink(
				pending.minecraftUuid,
				pending.minecraftName,
				discordUserId == null ? "" : discordUserId.trim(),
				discordUsername == null ? "" : discordUsername,
				guildId == null ? "" : guildId.trim(),
				System.currentTimeMillis()
		);

		linksByMinecraft.put(link.minecraftUuid, link);
		// A blank Discord id is still stored in the link table but gets no reverse index entry.
		if (!link.discordUserId.isBlank()) {
			minecraftByDiscordId.put(link.discordUserId, link.minecraftUuid);
		}

		// Every successful verification is written to disk at once.
		save(server);
		return VerificationResult.success(link);
	}

	public DiscordLink getLink(UUID minecraftUuid) {
		return minecraftUuid == null ? null : linksByMinecraft.get(minecraftUuid);
	}

	public DiscordLink getLinkByDiscordId(String discordUserId) {
		if (discordUserId == null || discordUserId.isBlank()) {
			return null;
		}

		// Stored ids are trimmed when they are loaded and when they are linked, so the lookup
		// trims too.
		UUID minecraftUuid = minecraftByDiscordId.get(discordUserId.trim());
		return minecraftUuid == null ? null : linksByMinecraft.get(minecraftUuid);
	}

	/**
	 * Returns a sorted copy, so changes to the list do not touch the store.
	 */
	public List<DiscordLink> getAllLinks() {
		List<DiscordLink> snapshot = new ArrayList<>(linksByMinecraft.values());
		snapshot.sort((a, b) -> a.minecraftName.compareToIgnoreCase(b.minecraftName));
		return snapshot;
	}

	/**
	 * Returns false, and skips the save, when the player had no link.
	 */
	public boolean unlinkMinecraft(MinecraftServer server, UUID minecraftUuid) {
		if (minecraftUuid == null) {
			return false;
		}

		DiscordLink removed = linksByMinecraft.remove(minecraftUuid);
		if (removed == null) {
			return false;
		}

		minecraftByDiscordId.remove(removed.discordUserId, minecraftUuid);
		save(server);
		return true;
	}

	/**
	 * Records are immutable, so a rename builds a new link that keeps the Discord fields and
	 * verifiedAt. The Discord index needs no change because the UUID key stays the same. Saves
	 * only when the name actually differs.
	 */
	public boolean refreshMinecraftIdentity(MinecraftServer server, UUID minecraftUuid, String minecraftName) {
		if (minecraftUuid == null || minecraftName == null || minecraftName.isBlank()) {
			return false;
		}

		DiscordLink current = linksByMinecraft.get(minecraftUuid);
		if (current == null || minecraftName.equals(current.minecraftName)) {
			return false;
		}

		DiscordLink updated = new DiscordLink(
				current.minecraftUuid,
				minecraftName,
				current.discordUserId,
				current.discordUsername,
				current.guildId,
				current.verifiedAt
		);
		linksByMinecraft.put(minecraftUuid, updated);
		save(server);
		return true;
	}

	public void expirePendingCodes() {
		long now = System.currentTimeMillis();
		// Iterates over a copy and uses two-argument removes, so an entry replaced in the meantime
		// is left alone. A code whose expiresAt equals now still counts as live.
		for (Map.Entry<String, PendingCode> entry : List.copyOf(pendingByCode.entrySet())) {
			if (entry.getValue().expiresAt < now) {
				pendingByCode.remove(entry.getKey(), entry.getValue());
				pendingCodeByPlayer.remove(entry.getValue().minecraftUuid, entry.getKey());
			}
		}
	}

	/**
	 * Draws six random symbols and redraws until the code is not already pending.
	 */
	private String nextCode() {
		String code;
		do {
			StringBuilder builder = new StringBuilder(6);
			for (int i = 0; i < 6; i++) {
				builder.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
			}
			code = builder.toString();
		} while (pendingByCode.containsKey(code));

		return code;
	}

	private Path getPath(MinecraftServer server) {
		return server.getFile(DATA_DIR).resolve(LINKS_FILE);
	}

	/**
	 * Any failure, null input included, yields null, and the caller then skips the entry.
	 */
	private static UUID parseUuid(String value) {
		try {
			return UUID.fromString(value);
		} catch (Exception ignored) {
			return null;
		}
	}

	public record PendingCode(String code, UUID minecraftUuid, String minecraftName, long expiresAt) {
	}

	/**
	 * verifiedAt is epoch milliseconds when linked, or 0 if the saved entry lacked it.
	 */
	public record DiscordLink(UUID minecraftUuid,
							 String minecraftName,
							 String discordUserId,
							 String discordUsername,
							 String guildId,
							 long verifiedAt) {
	}

	/**
	 * link is non-null only for SUCCESS.
	 */
	public record VerificationResult(Status status, DiscordLink link) {
		public static VerificationResult success(DiscordLink link) {
			return new VerificationResult(Status.SUCCESS, link);
		}

		public static VerificationResult invalid() {
			return new VerificationResult(Status.INVALID, null);
		}

		public static VerificationResult expired() {
			return new VerificationResult(Status.EXPIRED, null);
		}
	}

	public enum Status {
		SUCCESS,
		INVALID,
		EXPIRED
	}
}
