/*
 * Manages player clans, each with a display name, a leader, an optional moderator, a member set
 * and pending invites, persisted to clans.json in the server's mercfrontcore folder. clansByKey
 * holds clans under a normalized name with formatting codes removed, trimmed and lowercased, and
 * clanByMember maps each member UUID to that key so lookups by player need no scan. Each mutating
 * method updates both maps and then rewrites the whole file through save; load fills them from
 * disk. The leader and moderator may invite, while kicking is ranked by role.
 */
package dev.quadelix.mercfrontcore.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.server.SocialManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClanStore {

    /**
     * Mutable record of one clan that only ClanStore can create; its accessors return the live
     * sets, so changes made through them reach neither clanByMember nor the file until the next
     * save.
     */
    public static final class ClanData {
        /**
         * Display name as typed, formatting codes included; renameClan replaces it.
         */
        private String name;
        private UUID leader;
        /**
         * Null when the clan has no moderator.
         */
        private UUID moderator;
        /**
         * Includes the leader; its iteration order decides who leads next when the leader leaves
         * and there is no moderator.
         */
        private final LinkedHashSet<UUID> members;
        private final LinkedHashSet<UUID> invited;

        private ClanData(String name, UUID leader, UUID moderator, LinkedHashSet<UUID> members, LinkedHashSet<UUID> invited) {
            this.name = name;
            this.leader = leader;
            this.moderator = moderator;
            this.members = members;
            this.invited = invited;
        }

        public String name() {
            return name;
        }

        public UUID leader() {
            return leader;
        }

        public UUID moderator() {
            return moderator;
        }

        public LinkedHashSet<UUID> members() {
            return members;
        }

        public LinkedHashSet<UUID> invited() {
            return invited;
        }
    }

    private static final ClanStore INSTANCE = new ClanStore();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DATA_DIR = "mercfrontcore";
    private static final String CLANS_FILE = "clans.json";

    /**
     * Keyed by normalizeKey(name), so "&cWolf" and "wolf" share a key and name clashes ignore
     * colour and case.
     */
    private final ConcurrentMap<String, ClanData> clansByKey = new ConcurrentHashMap<>();
    /**
     * Reverse index from a member's UUID to the key of that member's clan.
     */
    private final ConcurrentMap<UUID, String> clanByMember = new ConcurrentHashMap<>();

    private ClanStore() {
    }

    public static ClanStore getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces every in-memory clan with the file's contents; entries that are not objects, have a
     * blank name or lack a parsable leader are skipped, and a later entry with the same key
     * replaces an earlier one.
     */
    public void load(MinecraftServer server) {
        clansByKey.clear();
        clanByMember.clear();

        Path path = getPath(server);
        if (Files.notExists(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray clans = root.has("clans") ? root.getAsJsonArray("clans") : new JsonArray();
            for (JsonElement element : clans) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject object = element.getAsJsonObject();
                String name = object.has("name") ? object.get("name").getAsString().trim() : "";
                if (name.isBlank()) {
                    continue;
                }

                UUID leader = parseUuid(object.has("leader") ? object.get("leader").getAsString() : null);
                if (leader == null) {
                    continue;
                }

                LinkedHashSet<UUID> members = readUuidSet(object.getAsJsonArray("members"));
                // The leader is forced into the member set even if the file left it out.
                members.add(leader);
                LinkedHashSet<UUID> invited = readUuidSet(object.getAsJsonArray("invited"));
                UUID moderator = parseUuid(object.has("moderator") ? object.get("moderator").getAsString() : null);
                // A moderator who is not a member, or who is also the leader, is dropped, so the
                // role rules start from a consistent state.
                if (moderator != null && (!members.contains(moderator) || moderator.equals(leader))) {
                    moderator = null;
                }

                ClanData clan = new ClanData(name, leader, moderator, members, invited);
                clansByKey.put(normalizeKey(name), clan);
            }

            // Built once after every clan is read; a UUID listed in two clans ends up indexed to
            // whichever clan is visited last.
            rebuildMemberIndex();
        } catch (Exception exception) {
            MercFrontCore.LOGGER.error("Failed to load clans from {}", path, exception);
        }
    }

    /**
     * Rewrites the entire file from a snapshot ordered by name ignoring case; I/O failures are
     * logged and the in-memory clans are kept.
     */
    public void save(MinecraftServer server) {
        Path path = getPath(server);
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            JsonArray clans = new JsonArray();

            List<ClanData> snapshot = new ArrayList<>(clansByKey.values());
            snapshot.sort((a, b) -> a.name.compareToIgnoreCase(b.name));

            for (ClanData clan : snapshot) {
                JsonObject object = new JsonObject();
                object.addProperty("name", clan.name);
                object.addProperty("leader", clan.leader.toString());
                if (clan.moderator != null) {
                    object.addProperty("moderator", clan.moderator.toString());
                }
                object.add("members", writeUuidSet(clan.members));
                object.add("invited", writeUuidSet(clan.invited));
                clans.add(object);
            }

            root.add("clans", clans);
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            MercFrontCore.LOGGER.error("Failed to save clans to {}", path, exception);
        }
    }

    public ClanData getClanByMember(UUID memberUuid) {
        String key = clanByMember.get(memberUuid);
        // Returns null for a player who is in no clan.
        return key == null ? null : clansByKey.get(key);
    }

    public ClanData getClanByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        return clansByKey.get(normalizeKey(name));
    }

    public String getClanTag(UUID memberUuid) {
        ClanData clan = getClanByMember(memberUuid);
        if (clan == null) {
            return "";
        }
        // For a clan named "Wolf" this yields "&7[Wolf&7]", with grey brackets.
        return "&7[" + clan.name() + "&7]";
    }

    /**
     * For base "&c[Admin] " and clan "Wolf" the result is "&c[Admin] &7&7[Wolf&7]&7"; a blank base
     * gives "&7&7[Wolf&7]&7".
     */
    public String appendClanTag(UUID memberUuid, String basePrefix) {
        String clanTag = getClanTag(memberUuid);
        String prefix = basePrefix == null ? "" : basePrefix.trim();
        if (clanTag.isBlank()) {
            // The prefix as written, with the space that parts it from the name.
            return basePrefix == null ? "" : basePrefix;
        }
        if (prefix.isBlank()) {
            return "&7" + clanTag + "&7";
        }
        return prefix + " &7" + clanTag + "&7";
    }

    public Collection<ClanData> getClans() {
        // A live view of the map's values, not a copy.
        return clansByKey.values();
    }

    /**
     * Refuses a player already in a clan or a name whose normalized key is taken; the stored name
     * is trimmed but keeps its formatting codes, and the clan starts with the leader as its only
     * member.
     */
    public boolean createClan(MinecraftServer server, UUID leaderUuid, String leaderName, String name) {
        if (leaderUuid == null || name == null || name.isBlank()) {
            return false;
        }
        if (getClanByMember(leaderUuid) != null) {
            return false;
        }

        String key = normalizeKey(name);
        if (clansByKey.containsKey(key)) {
            return false;
        }

        FriendStore.getInstance().setKnownName(leaderUuid, leaderName);
        ClanData clan = new ClanData(name.trim(), leaderUuid, null, new LinkedHashSet<>(List.of(leaderUuid)), new LinkedHashSet<>());
        clansByKey.put(key, clan);
        clanByMember.put(leaderUuid, key);
        save(server);
        return true;
    }

    public boolean invite(MinecraftServer server, UUID actorUuid, UUID targetUuid, String targetName) {
        ClanData clan = getClanByMember(actorUuid);
        // Only the leader or moderator may invite, and never someone who is already a member.
        if (clan == null || !canInvite(clan, actorUuid) || targetUuid == null || clan.members.contains(targetUuid)) {
            return false;
        }
        // The limit counts members only; pending invites reserve no seat, which is why
        // acceptInvite checks it again.
        if (clan.members.size() >= getMaxMembers()) {
            return false;
        }
        if (getClanByMember(targetUuid) != null) {
            return false;
        }

        FriendStore.getInstance().setKnownName(targetUuid, targetName);
        // A repeated invite leaves the set unchanged, returns false and skips the save.
        boolean changed = clan.invited.add(targetUuid);
        if (changed) {
            save(server);
        }
        return changed;
    }

    public boolean acceptInvite(MinecraftServer server, UUID playerUuid, String clanName) {
        ClanData clan = getClanByName(clanName);
        // Joining requires a pending invite for this player; remove returns false when there is
        // none.
        if (clan == null || !clan.invited.remove(playerUuid) || getClanByMember(playerUuid) != null) {
            return false;
        }
        if (clan.members.size() >= getMaxMembers()) {
            // Clan is full: restore the invite.
            clan.invited.add(playerUuid);
            return false;
        }
        clan.members.add(playerUuid);
        // Indexed under the normalized current name, the same key clansByKey uses.
        clanByMember.put(playerUuid, normalizeKey(clan.name));
        save(server);
        return true;
    }

    public boolean isClanFull(String clanName) {
        ClanData clan = getClanByName(clanName);
        return clan != null && clan.members.size() >= getMaxMembers();
    }

    public boolean isClanFull(UUID memberUuid) {
        ClanData clan = getClanByMember(memberUuid);
        return clan != null && clan.members.size() >= getMaxMembers();
    }

    public static int getMaxMembers() {
        // Clamped to at least 2, so a configured 0 or 1 still allows a leader plus one member.
        return Math.max(2, MercFrontCoreConfigManager.get().social.maxClanMembers);
    }

    /**
     * When the last member leaves, the clan is deleted; when the leader leaves, the moderator is
     * promoted if there is one, otherwise the first member in iteration order. That order is join
     * order while the server runs but UUID order after a reload, because save writes members
     * sorted.
     */
    public boolean leaveClan(MinecraftServer server, UUID memberUuid) {
        ClanData clan = getClanByMember(memberUuid);
        if (clan == null) {
            return false;
        }

        clan.members.remove(memberUuid);
        clan.invited.remove(memberUuid);
        clanByMember.remove(memberUuid);
        // Clearing a departing moderator first means the succession below only promotes a
        // moderator who stays.
        if (memberUuid.equals(clan.moderator)) {
            clan.moderator = null;
        }

        if (clan.members.isEmpty()) {
            clansByKey.remove(normalizeKey(clan.name));
        } else if (clan.leader.equals(memberUuid)) {
            if (clan.moderator != null && clan.members.contains(clan.moderator)) {
                clan.leader = clan.moderator;
                clan.moderator = null;
            } else {
                clan.leader = clan.members.iterator().next();
            }
        }

        save(server);
        return true;
    }

    public boolean renameClan(MinecraftServer server, UUID leaderUuid, String name) {
        // The new name must pass isValidClanName: 2 to 5 visible characters.
        if (leaderUuid == null || name == null || name.isBlank() || !isValidClanName(name)) {
            return false;
        }

        ClanData clan = getClanByMember(leaderUuid);
        if (clan == null || !leaderUuid.equals(clan.leader)) {
            return false;
        }

        String previousKey = normalizeKey(clan.name);
        String nextName = name.trim();
        String nextKey = normalizeKey(nextName);

        if (nextKey.isBlank()) {
            return false;
        }

        // A change of case or formatting only, such as "wolf" to "&cWolf", keeps the same key, so
        // it passes this check and only the display name changes.
        if (!previousKey.equals(nextKey) && clansByKey.containsKey(nextKey)) {
            return false;
        }

        clan.name = nextName;

        if (!previousKey.equals(nextKey)) {
            clansByKey.remove(previousKey);
            clansByKey.put(nextKey, clan);
            // Each member is re-pointed to the new key; pending invites live on the clan object
            // and move with it.
            for (UUID member : clan.members) {
                clanByMember.put(member, nextKey);
            }
        }

        save(server);
        return true;
    }

    public boolean kickMember(MinecraftServer server, UUID actorUuid, UUID targetUuid) {
        ClanData clan = getClanByMember(actorUuid);
        if (clan == null || !canKick(clan, actorUuid, targetUuid) || targetUuid == null || targetUuid.equals(actorUuid)) {
            return false;
        }

        if (!clan.members.remove(targetUuid)) {
            return false;
        }

        clanByMember.remove(targetUuid);
        clan.invited.remove(targetUuid);
        // Kicking the moderator also clears the role.
        if (targetUuid.equals(clan.moderator)) {
            clan.moderator = null;
        }
        save(server);
        return true;
    }

    public boolean transferLeadership(MinecraftServer server, UUID leaderUuid, UUID targetUuid) {
        ClanData clan = getClanByMember(leaderUuid);
        if (clan == null || !clan.leader.equals(leaderUuid) || targetUuid == null || !clan.members.contains(targetUuid) || targetUuid.equals(clan.leader)) {
            return false;
        }

        // Works in two steps: called with an ordinary member, it makes that member moderator,
        // replacing any current one, and leaves the leader as is; called again on the
        // now-moderator, it swaps the two, so the old leader becomes moderator and the target
        // leads.
        if (targetUuid.equals(clan.moderator)) {
            clan.moderator = leaderUuid;
            clan.leader = targetUuid;
        } else {
            clan.moderator = targetUuid;
        }
        save(server);
        return true;
    }

    public boolean isModerator(UUID memberUuid) {
        ClanData clan = getClanByMember(memberUuid);
        return clan != null && memberUuid.equals(clan.moderator);
    }

    public boolean canInvite(UUID memberUuid) {
        ClanData clan = getClanByMember(memberUuid);
        return clan != null && canInvite(clan, memberUuid);
    }

    public boolean canKick(UUID memberUuid, UUID targetUuid) {
        ClanData clan = getClanByMember(memberUuid);
        return clan != null && canKick(clan, memberUuid, targetUuid);
    }

    /**
     * Only the leader can disband; the clan and its pending invites go with the map entry, and
     * each member's index entry is cleared.
     */
    public boolean disband(MinecraftServer server, UUID leaderUuid) {
        ClanData clan = getClanByMember(leaderUuid);
        if (clan == null || !clan.leader.equals(leaderUuid)) {
            return false;
        }

        clansByKey.remove(normalizeKey(clan.name));
        for (UUID member : clan.members) {
            clanByMember.remove(member);
        }
        save(server);
        return true;
    }

    public List<String> suggestClanNames() {
        List<String> names = new ArrayList<>();
        for (ClanData clan : clansByKey.values()) {
            names.add(clan.name);
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    public List<String> suggestIncomingInvites(MinecraftServer server, UUID playerUuid) {
        List<String> names = new ArrayList<>();
        for (ClanData clan : clansByKey.values()) {
            // Lists the clans holding a pending invite for this player, sorted ignoring case.
            if (clan.invited.contains(playerUuid)) {
                names.add(clan.name);
            }
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * Names come from SocialManager.resolveName; the caller is always left out, and the leader
     * only when includeLeader is false.
     */
    public List<String> suggestMemberNames(MinecraftServer server, UUID playerUuid, boolean includeLeader) {
        ClanData clan = getClanByMember(playerUuid);
        if (clan == null) {
            return List.of();
        }

        List<String> names = new ArrayList<>();
        for (UUID member : clan.members) {
            if (member.equals(playerUuid)) {
                continue;
            }
            if (!includeLeader && member.equals(clan.leader)) {
                continue;
            }
            names.add(SocialManager.getInstance().resolveName(server, member));
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * Offers only online players who are in no clan and not yet invited, and only to a leader or
     * moderator.
     */
    public List<String> suggestInviteTargets(MinecraftServer server, UUID playerUuid) {
        ClanData clan = getClanByMember(playerUuid);
        if (clan == null || !canInvite(clan, playerUuid)) {
            return List.of();
        }

        List<String> names = new ArrayList<>();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            if (online.getUUID().equals(playerUuid)) {
                continue;
            }
            if (clan.members.contains(online.getUUID()) || clan.invited.contains(online.getUUID()) || getClanByMember(online.getUUID()) != null) {
                continue;
            }
            names.add(online.getScoreboardName());
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * Length is measured on the visible text, so "&cWolf" (4 visible) passes while "&c&lW" (1)
     * fails; the scan then rejects a & or § followed by a non-code character, and any other
     * character that is not a Unicode letter or digit, underscore or hyphen.
     */
    public static boolean isValidClanName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        String visible = stripFormattingCodes(trimmed);
        if (visible.length() < 2 || visible.length() > 5) {
            return false;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (isHexColorPrefix(trimmed, i)) {
                // Together with the loop's increment this skips all seven characters of "#RRGGBB".
                i += 6;
                continue;
            }
            // A trailing & or § has no following character, so it falls through to the check below
            // and is rejected as a symbol.
            if ((c == '&' || c == '§') && i + 1 < trimmed.length()) {
                char code = Character.toLowerCase(trimmed.charAt(i + 1));
                if (!isLegacyCode(code)) {
                    return false;
                }
                i++;
                continue;
            }
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                return false;
            }
        }
        return true;
    }

    private void rebuildMemberIndex() {
        clanByMember.clear();
        for (Map.Entry<String, ClanData> entry : clansByKey.entrySet()) {
            ClanData clan = entry.getValue();
            for (UUID member : clan.members) {
                clanByMember.put(member, entry.getKey());
            }
        }
    }

    private static boolean canInvite(ClanData clan, UUID actorUuid) {
        // equals is called on actorUuid, so a clan with no moderator yields false instead of
        // failing.
        return clan.leader.equals(actorUuid) || actorUuid.equals(clan.moderator);
    }

    /**
     * The leader may kick any other member, the moderator only ordinary members and never the
     * leader or itself; nobody may kick themselves or a non-member.
     */
    private static boolean canKick(ClanData clan, UUID actorUuid, UUID targetUuid) {
        if (targetUuid == null || actorUuid == null || actorUuid.equals(targetUuid) || !clan.members.contains(targetUuid)) {
            return false;
        }
        if (clan.leader.equals(actorUuid)) {
            return !targetUuid.equals(clan.leader);
        }
        return actorUuid.equals(clan.moderator) && !targetUuid.equals(clan.leader) && !targetUuid.equals(clan.moderator);
    }

    private Path getPath(MinecraftServer server) {
        return server.getFile(DATA_DIR).resolve(CLANS_FILE);
    }

    /**
     * For example "  &6Wolf " becomes "wolf"; every map key is built here, so lookups ignore
     * colour, case and surrounding spaces.
     */
    private static String normalizeKey(String name) {
        return stripFormattingCodes(name).trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isLegacyCode(char code) {
        // Accepts 0-9 and a-f plus k to o and r, all lowercase, so callers lowercase the character
        // first.
        return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f') || code == 'k' || code == 'l' || code == 'm' || code == 'n' || code == 'o' || code == 'r';
    }

    private static boolean isHexColorPrefix(String value, int index) {
        // All six hex digits must lie inside the string, so index + 6 has to be a valid position.
        if (value == null || index < 0 || index + 6 >= value.length() || value.charAt(index) != '#') {
            return false;
        }
        for (int i = index + 1; i <= index + 6; i++) {
            if (Character.digit(value.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or whitespace-only input gives "". Invalid pairs stay as text, so "&z&aAb" becomes
     * "&zAb".
     */
    public static String stripFormattingCodes(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (isHexColorPrefix(value, i)) {
                i += 6;
                continue;
            }
            if ((c == '&' || c == '§') && i + 1 < value.length() && isLegacyCode(Character.toLowerCase(value.charAt(i + 1)))) {
                i++;
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static LinkedHashSet<UUID> readUuidSet(JsonArray array) {
        LinkedHashSet<UUID> values = new LinkedHashSet<>();
        // Gson returns null for an absent key, which ends up here as an empty set.
        if (array == null) {
            return values;
        }
        for (JsonElement element : array) {
            // A value that is not a string is dropped like an unparsable one.
            UUID uuid = element.isJsonPrimitive() ? parseUuid(element.getAsString()) : null;
            if (uuid != null) {
                values.add(uuid);
            }
        }
        return values;
    }

    private static JsonArray writeUuidSet(LinkedHashSet<UUID> values) {
        JsonArray array = new JsonArray();
        // Written in UUID order rather than insertion order, so member order after a reload
        // differs from join order.
        values.stream().sorted().forEach(uuid -> array.add(uuid.toString()));
        return array;
    }

    /**
     * Null and malformed text both give null, so callers treat missing and bad values alike.
     */
    private static UUID parseUuid(String value) {
        try {
            return value == null ? null : UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
