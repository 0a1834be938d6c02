/*
 * Keeps the social state of a Minecraft server: pending friend requests and parties live only in
 * memory, while friendships and known player names go through FriendStore, which is saved after
 * each friendship change. Friend requests are keyed by receiver. Parties sit in two maps, one from
 * party id to PartyData and one from each member to that party id. Joining, leaving and kicking
 * update both maps, while a leader change only swaps the PartyData. Names and UUIDs are looked up
 * in online players first, then FriendStore, then PlayerXpStore records, and the suggest methods
 * turn these lookups into sorted name lists.
 */
package dev.quadelix.mercfrontcore.server;

import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.data.FriendStore;
import dev.quadelix.mercfrontcore.data.PlayerXpStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single shared instance; its state lasts until resetSession clears all three maps.
 */
public final class SocialManager {
	private static final SocialManager INSTANCE = new SocialManager();

	/**
	 * Receiver UUID to the set of senders waiting on them; the sets are concurrent key sets, so a
	 * repeated request from the same sender is stored once.
	 */
	private final Map<UUID, Set<UUID>> incomingFriendRequests = new ConcurrentHashMap<>();
	/**
	 * Maps each party member, leader included, to their party id; invited players are not entered
	 * here until they accept.
	 */
	private final Map<UUID, UUID> activePartyByPlayer = new ConcurrentHashMap<>();
	private final Map<UUID, PartyData> activeParties = new ConcurrentHashMap<>();

	private SocialManager() {
	}

	public static SocialManager getInstance() {
		return INSTANCE;
	}

	public void resetSession() {
		this.incomingFriendRequests.clear();
		this.activePartyByPlayer.clear();
		this.activeParties.clear();
	}

	public void recordKnownPlayer(ServerPlayer player) {
		if (player == null) {
			return;
		}
		FriendStore.getInstance().setKnownName(player.getUUID(), player.getScoreboardName());
	}

	public void sendFriendRequest(ServerPlayer sender, ServerPlayer target) {
		this.recordKnownPlayer(sender);
		this.recordKnownPlayer(target);
		this.incomingFriendRequests.computeIfAbsent(target.getUUID(), ignored -> ConcurrentHashMap.newKeySet()).add(sender.getUUID());
	}

	public boolean hasIncomingFriendRequest(UUID receiver, UUID sender) {
		return this.incomingFriendRequests.getOrDefault(receiver, Set.of()).contains(sender);
	}

	public boolean acceptFriendRequest(MinecraftServer server, UUID receiver, UUID sender) {
		Set<UUID> incoming = this.incomingFriendRequests.get(receiver);
		// False when there is no pending request from this sender, so accepting twice only adds
		// the friendship once.
		if (incoming == null || !incoming.remove(sender)) {
			return false;
		}
		// Drops the receiver's entry once its last request is taken, so the map does not keep
		// empty sets.
		if (incoming.isEmpty()) {
			this.incomingFriendRequests.remove(receiver);
		}

		FriendStore store = FriendStore.getInstance();
		// Names are resolved first so the store records readable names for both sides before the
		// save.
		store.addFriendship(sender, this.resolveName(server, sender), receiver, this.resolveName(server, receiver));
		store.save(server);
		return true;
	}

	public boolean removeFriend(MinecraftServer server, UUID first, UUID second) {
		boolean changed = FriendStore.getInstance().removeFriendship(first, second);
		// Saves only when the store reports that a friendship was actually removed.
		if (changed) {
			FriendStore.getInstance().save(server);
		}
		return changed;
	}

	public List<UUID> getFriends(UUID uuid) {
		return FriendStore.getInstance().getFriends(uuid);
	}

	public List<UUID> getIncomingFriendRequests(UUID uuid) {
		Set<UUID> incoming = this.incomingFriendRequests.get(uuid);
		if (incoming == null || incoming.isEmpty()) {
			return List.of();
		}
		// Returns a snapshot list, so later requests do not change what the caller holds.
		return incoming.stream().toList();
	}

	public UUID createParty(ServerPlayer leader) {
		this.recordKnownPlayer(leader);
		UUID partyId = UUID.randomUUID();
		// The leader starts as the only member, and the party id is random rather than tied to the
		// leader.
		PartyData party = new PartyData(partyId, leader.getUUID(), new LinkedHashSet<>(List.of(leader.getUUID())), new LinkedHashSet<>());
		this.activeParties.put(partyId, party);
		this.activePartyByPlayer.put(leader.getUUID(), partyId);
		return partyId;
	}

	public UUID getOrCreateParty(ServerPlayer leader) {
		UUID existing = this.activePartyByPlayer.get(leader.getUUID());
		// A mapping that points at a party no longer in activeParties is ignored, and a fresh
		// party is created.
		if (existing != null && this.activeParties.containsKey(existing)) {
			return existing;
		}
		return this.createParty(leader);
	}

	public PartyData getParty(UUID playerUuid) {
		UUID partyId = this.activePartyByPlayer.get(playerUuid);
		return partyId == null ? null : this.activeParties.get(partyId);
	}

	public boolean isPartyLeader(UUID playerUuid) {
		PartyData party = this.getParty(playerUuid);
		return party != null && party.leader().equals(playerUuid);
	}

	public boolean inviteToParty(ServerPlayer leader, ServerPlayer target) {
		this.recordKnownPlayer(leader);
		this.recordKnownPlayer(target);
		UUID partyId = this.getOrCreateParty(leader);
		PartyData party = this.activeParties.get(partyId);
		// Fails when the caller is in a party but is not its leader, or when the target is already
		// a member.
		if (party == null || !party.leader().equals(leader.getUUID()) || party.members().contains(target.getUUID())) {
			return false;
		}
		// Only current members count toward the cap, so pending invites can outnumber the free
		// slots; the cap is checked again on accept.
		if (party.members().size() >= getMaxPartyMembers()) {
			return false;
		}
		party.invited().add(target.getUUID());
		return true;
	}

	public boolean acceptPartyInvite(ServerPlayer player, UUID inviterUuid) {
		PartyData party = this.getParty(inviterUuid);
		// Taking the invite out first makes the removal itself the check that an invite existed.
		if (party == null || !party.invited().remove(player.getUUID())) {
			return false;
		}
		// On each failure after this point the invite is put back, so the player can try again
		// later.
		if (this.activePartyByPlayer.containsKey(player.getUUID())) {
			party.invited().add(player.getUUID());
			return false;
		}
		if (party.members().size() >= getMaxPartyMembers()) {
			party.invited().add(player.getUUID());
			return false;
		}
		party.members().add(player.getUUID());
		this.activePartyByPlayer.put(player.getUUID(), party.id());
		return true;
	}

	public boolean leaveParty(UUID playerUuid) {
		PartyData party = this.getParty(playerUuid);
		if (party == null) {
			return false;
		}
		party.members().remove(playerUuid);
		party.invited().remove(playerUuid);
		this.activePartyByPlayer.remove(playerUuid);
		// When the last member leaves, the party is deleted and its pending invites go with it.
		if (party.members().isEmpty()) {
			this.activeParties.remove(party.id());
			return true;
		}
		if (party.leader().equals(playerUuid)) {
			// Members keep insertion order, so the earliest remaining joiner becomes leader: with
			// members [A, B, C], if A leads and leaves, B takes over.
			UUID nextLeader = party.members().iterator().next();
			// The record's leader cannot change, so a new PartyData is built around the same
			// member and invite sets.
			this.activeParties.put(party.id(), new PartyData(party.id(), nextLeader, party.members(), party.invited()));
		}
		return true;
	}

	public boolean kickFromParty(UUID leaderUuid, UUID targetUuid) {
		PartyData party = this.getParty(leaderUuid);
		// A leader cannot kick themselves; leaveParty handles that case along with the leader
		// handover.
		if (party == null || !party.leader().equals(leaderUuid) || !party.members().contains(targetUuid) || leaderUuid.equals(targetUuid)) {
			return false;
		}
		party.members().remove(targetUuid);
		this.activePartyByPlayer.remove(targetUuid);
		return true;
	}

	public boolean promotePartyLeader(UUID leaderUuid, UUID targetUuid) {
		PartyData party = this.getParty(leaderUuid);
		if (party == null || !party.leader().equals(leaderUuid) || !party.members().contains(targetUuid)) {
			return false;
		}
		// Naming the current leader passes the checks and rebuilds the record with the same
		// leader.
		this.activeParties.put(party.id(), new PartyData(party.id(), targetUuid, party.members(), party.invited()));
		return true;
	}

	/**
	 * Falls back through online player, stored known name, and PlayerXpStore username, and writes
	 * the name into FriendStore when found online or in XP records; it returns the UUID string
	 * only when all three fail.
	 */
	public String resolveName(MinecraftServer server, UUID uuid) {
		ServerPlayer online = server.getPlayerList().getPlayer(uuid);
		if (online != null) {
			FriendStore.getInstance().setKnownName(uuid, online.getScoreboardName());
			return online.getScoreboardName();
		}

		String friendName = FriendStore.getInstance().getKnownName(uuid);
		// A known name equal to the UUID string counts as no name, so the XP records still get a
		// chance.
		if (friendName != null && !friendName.equals(uuid.toString())) {
			return friendName;
		}

		// Reads every stored player on each call and stops at the first matching UUID with a
		// non-blank username.
		for (PlayerXpStore.StoredPlayerXp stored : PlayerXpStore.getInstance().readAllPlayers(server)) {
			if (stored.uuid().equals(uuid) && stored.data().username() != null && !stored.data().username().isBlank()) {
				FriendStore.getInstance().setKnownName(uuid, stored.data().username());
				return stored.data().username();
			}
		}

		return uuid.toString();
	}

	/**
	 * Online and XP-record name matches come first; failing those, the query is parsed as a UUID,
	 * so a well-formed UUID is returned even for a player never seen.
	 */
	public UUID resolveKnownPlayerUuid(MinecraftServer server, String query) {
		ServerPlayer online = server.getPlayerList().getPlayerByName(query);
		if (online != null) {
			return online.getUUID();
		}

		UUID fromFriends = FriendStore.getInstance().findByName(query);
		if (fromFriends != null) {
			return fromFriends;
		}

		for (PlayerXpStore.StoredPlayerXp stored : PlayerXpStore.getInstance().readAllPlayers(server)) {
			if (stored.data().username() != null && stored.data().username().equalsIgnoreCase(query)) {
				return stored.uuid();
			}
		}

		try {
			return UUID.fromString(query);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	public List<String> suggestFriendNames(MinecraftServer server, UUID playerUuid) {
		List<String> names = new ArrayList<>();
		for (UUID friend : this.getFriends(playerUuid)) {
			names.add(this.resolveName(server, friend));
		}
		// Sorting ignores case, so "alice" and "Bob" come out in that order.
		names.sort(String::compareToIgnoreCase);
		return names;
	}

	public List<String> suggestIncomingFriendRequestNames(MinecraftServer server, UUID playerUuid) {
		List<String> names = new ArrayList<>();
		for (UUID requester : this.getIncomingFriendRequests(playerUuid)) {
			names.add(this.resolveName(server, requester));
		}
		names.sort(String::compareToIgnoreCase);
		return names;
	}

	/**
	 * Offers online players who are not the caller and not already a member or pending invitee of
	 * the caller's party.
	 */
	public List<String> suggestPartyInviteNames(MinecraftServer server, UUID playerUuid) {
		PartyData party = this.getParty(playerUuid);
		Set<UUID> excluded = new LinkedHashSet<>();
		if (party != null) {
			excluded.addAll(party.members());
			excluded.addAll(party.invited());
		}
		excluded.add(playerUuid);

		List<String> names = new ArrayList<>();
		for (ServerPlayer online : server.getPlayerList().getPlayers()) {
			if (!excluded.contains(online.getUUID())) {
				names.add(online.getScoreboardName());
			}
		}
		names.sort(String::compareToIgnoreCase);
		return names;
	}

	/**
	 * Adds one leader name for each party that has invited this player.
	 */
	public List<String> suggestPartyInviteRequestNames(MinecraftServer server, UUID playerUuid) {
		List<String> names = new ArrayList<>();
		for (PartyData party : this.activeParties.values()) {
			if (party.invited().contains(playerUuid)) {
				names.add(this.resolveName(server, party.leader()));
			}
		}
		names.sort(String::compareToIgnoreCase);
		return names;
	}

	public List<UUID> getIncomingPartyInviteLeaders(UUID playerUuid) {
		List<UUID> leaders = new ArrayList<>();
		for (PartyData party : this.activeParties.values()) {
			if (party.invited().contains(playerUuid)) {
				leaders.add(party.leader());
			}
		}
		return leaders;
	}

	public List<String> suggestPartyMemberNames(MinecraftServer server, UUID playerUuid, boolean includeLeader) {
		PartyData party = this.getParty(playerUuid);
		if (party == null) {
			return List.of();
		}

		List<String> names = new ArrayList<>();
		for (UUID member : party.members()) {
			// The caller is always left out, and the leader is left out as well unless
			// includeLeader is set.
			if (!includeLeader && member.equals(party.leader())) {
				continue;
			}
			if (member.equals(playerUuid)) {
				continue;
			}
			names.add(this.resolveName(server, member));
		}
		names.sort(String::compareToIgnoreCase);
		return names;
	}

	public Collection<PartyData> getActiveParties() {
		// Returns the map's live values view, so later party changes show through it.
		return this.activeParties.values();
	}

	public boolean isPartyFull(UUID playerUuid) {
		PartyData party = this.getParty(playerUuid);
		return party != null && party.members().size() >= getMaxPartyMembers();
	}

	public static int getMaxPartyMembers() {
		// Any configured value below 2 is raised to 2; a config of 0 or 1 still allows two
		// members.
		return Math.max(2, MercFrontCoreConfigManager.get().social.maxPartyMembers);
	}

	/**
	 * The record is immutable, but its member and invite sets are mutable and shared across
	 * rebuilt records.
	 */
	public record PartyData(UUID id, UUID leader, LinkedHashSet<UUID> members, LinkedHashSet<UUID> invited) {
	}
}
