package dev.quadelix.mercfrontcore.client.data;

import dev.quadelix.mercfrontcore.net.packet.FriendsStatusResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunPatternStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameStatePacket;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;
import dev.quadelix.mercfrontcore.util.PrefixTextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Client-side singleton holding what the mod's payloads bring: per-player prefixes, clan tags,
 * kill-card frames and replay aim states, the local player's cosmetics, the friends snapshot, the
 * trade state and the leaderboards. Every getter answers before the first payload arrives.
 */
public final class AddonClientData {
    // Declared before INSTANCE: the constructor's field defaults read it.
    private static final PlayerKillCardFrameStatePacket NO_KILL_CARD_FRAMES = new PlayerKillCardFrameStatePacket("", List.of());
    private static final AddonClientData INSTANCE = new AddonClientData();

    // Per-player values arrive for every player on the server and are read while rendering.
    private final Map<UUID, String> playerPrefixes = new ConcurrentHashMap<>();
    private final Map<UUID, String> playerClanTags = new ConcurrentHashMap<>();
    private final Map<UUID, String> playerKillCardFrames = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> replayAimStates = new ConcurrentHashMap<>();
    // LeaderboardResponsePacket stores its rows straight from the network thread.
    private final Map<String, List<LeaderboardResponsePacket.Entry>> leaderboards = new ConcurrentHashMap<>();

    // Live maps: the screens and the client API put their local changes into them.
    private final Map<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> ownedGunSkins = new HashMap<>();
    private final Map<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState> ownedGunPatterns = new HashMap<>();
    private PlayerKillCardFrameStatePacket ownedKillCardFrames = NO_KILL_CARD_FRAMES;
    private int availableGunNameTags;

    private boolean adminAccess;
    private TradeStatePacket.State tradeState;

    private List<FriendsStatusResponsePacket.Entry> friendsStatus = List.of();
    private List<FriendsStatusResponsePacket.PartyMemberEntry> partyMembers = List.of();
    private List<FriendsStatusResponsePacket.PartyInviteEntry> partyInvites = List.of();
    private boolean partyLeader;
    private String clanName = "";
    private int clanXp;
    private boolean clanLeader;
    private boolean clanModerator;
    private List<FriendsStatusResponsePacket.ClanMemberEntry> clanMembers = List.of();
    private List<FriendsStatusResponsePacket.ClanInviteEntry> clanInvites = List.of();
    private boolean friendsStatusLoading;

    private AddonClientData() {
    }

    public static AddonClientData getInstance() {
        return INSTANCE;
    }

    public void setAdminAccess(boolean allowed) {
        this.adminAccess = allowed;
    }

    /**
     * A null or blank prefix removes the player's entry.
     */
    public void setPlayerPrefix(UUID playerUuid, String prefix) {
        putOrRemove(this.playerPrefixes, playerUuid, prefix);
    }

    /**
     * Returns "" when no prefix is known.
     */
    public String getPlayerPrefix(UUID playerUuid) {
        return playerUuid == null ? "" : this.playerPrefixes.getOrDefault(playerUuid, "");
    }

    /**
     * The prefix without the clan tag: the server builds the prefix with the tag, while a name
     * the clan-tag mixin decorates shows the tag already.
     */
    public String getPlayerPrefixWithoutClanTag(UUID playerUuid) {
        return this.getPlayerPrefix(playerUuid).replace(this.getResolvedFormattedPlayerClanTag(playerUuid), "");
    }

    /**
     * Stored as the server sends it, e.g. "&7[ABC&7]" (ClanStore.getClanTag). A null or blank tag
     * removes the player's entry.
     */
    public void setPlayerClanTag(UUID playerUuid, String clanTag) {
        putOrRemove(this.playerClanTags, playerUuid, clanTag);
    }

    /**
     * The bare tag, without colour codes or brackets: "&7[ABC&7]" gives "ABC". Returns "" when the
     * player has no clan tag.
     */
    public String getResolvedPlayerClanTag(UUID playerUuid) {
        return bareClanTag(this.getPlayerClanTag(playerUuid));
    }

    /**
     * The tag as displayed, with its codes and brackets: "&7[ABC&7]" stays as it is, and a bare
     * "ABC" is given the same grey brackets. Returns "" when the player has no clan tag.
     */
    public String getResolvedFormattedPlayerClanTag(UUID playerUuid) {
        String clanTag = this.getPlayerClanTag(playerUuid).trim();
        if (bareClanTag(clanTag).isBlank()) {
            return "";
        }
        return isBracketed(plainText(clanTag)) ? clanTag : "&7[" + clanTag + "&7]";
    }

    /**
     * A null or blank frame id removes the player's entry.
     */
    public void setPlayerKillCardFrame(UUID playerUuid, String frameId) {
        putOrRemove(this.playerKillCardFrames, playerUuid, frameId);
    }

    /**
     * Returns "" when no frame is known.
     */
    public String getPlayerKillCardFrame(UUID playerUuid) {
        return playerUuid == null ? "" : this.playerKillCardFrames.getOrDefault(playerUuid, "");
    }

    public void setReplayAimState(UUID playerUuid, boolean aiming) {
        if (playerUuid != null) {
            this.replayAimStates.put(playerUuid, aiming);
        }
    }

    /**
     * Returns null when no aim state was recorded for the player, so the caller keeps its own.
     */
    public Boolean getReplayAimState(UUID playerUuid) {
        return playerUuid == null ? null : this.replayAimStates.get(playerUuid);
    }

    /**
     * The whole state replaces the previous one; null goes back to no frames.
     */
    public void setOwnedKillCardFrames(PlayerKillCardFrameStatePacket state) {
        this.ownedKillCardFrames = state == null ? NO_KILL_CARD_FRAMES : state;
    }

    /**
     * Never null: an empty state until the server sends one.
     */
    public PlayerKillCardFrameStatePacket getOwnedKillCardFrames() {
        return this.ownedKillCardFrames;
    }

    /**
     * Replaces the contents of the live map with the sent states.
     */
    public void setOwnedGunSkins(Map<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> states) {
        this.ownedGunSkins.clear();
        if (states != null) {
            this.ownedGunSkins.putAll(states);
        }
    }

    /**
     * Live and mutable: a local change put here shows at once.
     */
    public Map<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> getOwnedGunSkins() {
        return this.ownedGunSkins;
    }

    /**
     * Replaces the contents of the live map with the sent states.
     */
    public void setOwnedGunPatterns(Map<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState> states) {
        this.ownedGunPatterns.clear();
        if (states != null) {
            this.ownedGunPatterns.putAll(states);
        }
    }

    /**
     * Live and mutable: a local change put here shows at once.
     */
    public Map<ResourceLocation, PlayerGunPatternStatePacket.GunPatternState> getOwnedGunPatterns() {
        return this.ownedGunPatterns;
    }

    public void setAvailableGunNameTags(int availableGunNameTags) {
        this.availableGunNameTags = availableGunNameTags;
    }

    public int getAvailableGunNameTags() {
        return this.availableGunNameTags;
    }

    /**
     * Null while no trade is open.
     */
    public void setTradeState(TradeStatePacket.State state) {
        this.tradeState = state;
    }

    public TradeStatePacket.State getTradeState() {
        return this.tradeState;
    }

    public void setLeaderboard(String periodId, List<LeaderboardResponsePacket.Entry> entries) {
        if (periodId == null) {
            return;
        }
        this.leaderboards.put(periodId, entries == null ? List.of() : List.copyOf(entries));
    }

    /** The rows last received for that period id, or an empty list. */
    public List<LeaderboardResponsePacket.Entry> getLeaderboard(String periodId) {
        return periodId == null ? List.of() : this.leaderboards.getOrDefault(periodId, List.of());
    }

    /**
     * Set when a snapshot is requested; setFriendsStatus clears it.
     */
    public void markFriendsStatusLoading() {
        this.friendsStatusLoading = true;
    }

    public boolean isFriendsStatusLoading() {
        return this.friendsStatusLoading;
    }

    /**
     * Unpacks the snapshot field by field and ends the loading state. The lists are copied, so
     * nothing outside changes them.
     */
    public void setFriendsStatus(FriendsStatusResponsePacket packet) {
        this.friendsStatus = List.copyOf(packet.entries());
        this.partyMembers = List.copyOf(packet.partyMembers());
        this.partyInvites = List.copyOf(packet.partyInvites());
        this.partyLeader = packet.partyLeader();
        this.clanName = packet.clanName() == null ? "" : packet.clanName();
        this.clanXp = packet.clanXp();
        this.clanLeader = packet.clanLeader();
        this.clanModerator = packet.clanModerator();
        this.clanMembers = List.copyOf(packet.clanMembers());
        this.clanInvites = List.copyOf(packet.clanInvites());
        this.friendsStatusLoading = false;
    }

    public List<FriendsStatusResponsePacket.Entry> getFriendsStatus() {
        return this.friendsStatus;
    }

    public List<FriendsStatusResponsePacket.PartyMemberEntry> getPartyMembers() {
        return this.partyMembers;
    }

    public List<FriendsStatusResponsePacket.PartyInviteEntry> getPartyInvites() {
        return this.partyInvites;
    }

    public boolean isPartyLeader() {
        return this.partyLeader;
    }

    /**
     * "" when the player has no clan.
     */
    public String getClanName() {
        return this.clanName;
    }

    public int getClanXp() {
        return this.clanXp;
    }

    public boolean isClanLeader() {
        return this.clanLeader;
    }

    public boolean isClanModerator() {
        return this.clanModerator;
    }

    public List<FriendsStatusResponsePacket.ClanMemberEntry> getClanMembers() {
        return this.clanMembers;
    }

    public List<FriendsStatusResponsePacket.ClanInviteEntry> getClanInvites() {
        return this.clanInvites;
    }

    private String getPlayerClanTag(UUID playerUuid) {
        return playerUuid == null ? "" : this.playerClanTags.getOrDefault(playerUuid, "");
    }

    /**
     * Strips the codes first (they may sit inside the brackets, as in "&7[ABC&7]"), then one pair
     * of brackets around the whole tag.
     */
    private static String bareClanTag(String clanTag) {
        String plain = plainText(clanTag).trim();
        if (isBracketed(plain)) {
            plain = plain.substring(1, plain.length() - 1).trim();
        }
        return plain;
    }

    /**
     * The text as it is displayed: the codes PrefixTextUtil reads (&/§ codes and #RRGGBB) are
     * dropped.
     */
    private static String plainText(String raw) {
        return raw == null || raw.isEmpty() ? "" : PrefixTextUtil.parseLegacy(raw).getString();
    }

    private static boolean isBracketed(String plain) {
        return plain.length() >= 2 && plain.startsWith("[") && plain.endsWith("]");
    }

    private static void putOrRemove(Map<UUID, String> values, UUID playerUuid, String value) {
        if (playerUuid == null) {
            return;
        }
        if (value == null || value.isBlank()) {
            values.remove(playerUuid);
        } else {
            values.put(playerUuid, value);
        }
    }
}
