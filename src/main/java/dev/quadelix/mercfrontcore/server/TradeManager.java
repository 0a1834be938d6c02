/*
 * Keeps the server-side state for two-player cosmetic trades: pending invites, open sessions, and
 * the session each player belongs to. An invite is stored under its receiver. Accepting it creates
 * a TradeSession that is indexed both by its id and by each participant. Every change to an offer
 * or to acceptance pushes a fresh state packet to both players. When both have accepted, each
 * offered skin or pattern moves between the skin and pattern stores, the stores are saved, both
 * players' cosmetics are resynced, and the session closes with a closed packet to each online
 * participant.
 */
package dev.quadelix.mercfrontcore.server;

import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.data.TradeCosmeticEntry;
import dev.quadelix.mercfrontcore.net.packet.TradeStatePacket;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TradeManager {

    /**
     * Single shared instance; the private constructor prevents any other.
     */
    private static final TradeManager INSTANCE = new TradeManager();

    /**
     * Receiver UUID to inviter UUID, so a player holds at most one incoming invite at a time.
     */
    private final Map<UUID, UUID> incomingInvites = new ConcurrentHashMap<>();
    /**
     * Session id to its session; entries leave only through closeSession or resetSession.
     */
    private final Map<UUID, TradeSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * Participant UUID to session id; both players of a session point at the same id.
     */
    private final Map<UUID, UUID> sessionByPlayer = new ConcurrentHashMap<>();

    private TradeManager() {
    }

    public static TradeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops every invite and session without sending a closed packet to anyone.
     */
    public void resetSession() {
        incomingInvites.clear();
        activeSessions.clear();
        sessionByPlayer.clear();
    }

    /**
     * Refuses if either player has an incoming invite, has an outgoing invite, or is in a session,
     * so each player is tied to at most one invite or session. Only records the invite; telling
     * the target is left to the caller.
     */
    public boolean invite(ServerPlayer sender, ServerPlayer target) {
        if (isBusy(sender.getUUID()) || isBusy(target.getUUID())) {
            return false;
        }
        incomingInvites.put(target.getUUID(), sender.getUUID());
        return true;
    }

    public boolean hasInvite(UUID receiver, UUID sender) {
        // A player with no invite maps to null, and sender.equals(null) is false, so the answer is
        // false rather than an error.
        return sender.equals(incomingInvites.get(receiver));
    }

    public boolean denyInvite(UUID receiver, UUID sender) {
        // The two-argument remove deletes only when the stored inviter matches, so naming the
        // wrong player leaves the real invite in place.
        return incomingInvites.remove(receiver, sender);
    }

    public TradeSession acceptInvite(MinecraftServer server, ServerPlayer receiver, UUID senderUuid) {
        // Removing the invite first is what lets the busy check below pass for this pair. If that
        // check or the online check then fails, the invite is already consumed and is not
        // restored.
        if (!incomingInvites.remove(receiver.getUUID(), senderUuid)) {
            return null;
        }
        if (isBusy(receiver.getUUID()) || isBusy(senderUuid)) {
            return null;
        }

        ServerPlayer sender = server.getPlayerList().getPlayer(senderUuid);
        if (sender == null || sender.hasDisconnected()) {
            return null;
        }

        // The sender becomes first and the receiver second; offerFor uses this order to pick each
        // player's offer set.
        TradeSession session = new TradeSession(UUID.randomUUID(), senderUuid, receiver.getUUID());
        activeSessions.put(session.id(), session);
        sessionByPlayer.put(senderUuid, session.id());
        sessionByPlayer.put(receiver.getUUID(), session.id());
        syncSession(server, session);
        return session;
    }

    /**
     * Null when the player is not in a session, or if the session was removed while the index
     * still named it.
     */
    public TradeSession getSession(UUID playerUuid) {
        UUID sessionId = sessionByPlayer.get(playerUuid);
        return sessionId == null ? null : activeSessions.get(sessionId);
    }

    /**
     * Yields at most one name, since a player holds at most one incoming invite.
     */
    public List<String> suggestIncomingInviteNames(MinecraftServer server, UUID playerUuid) {
        UUID inviter = incomingInvites.get(playerUuid);
        if (inviter == null) {
            return List.of();
        }
        return List.of(SocialManager.getInstance().resolveName(server, inviter));
    }

    /**
     * Rejects an unknown session, a non-participant, a null or default entry, and anything the
     * player does not own.
     */
    public boolean toggleOffer(MinecraftServer server, ServerPlayer player, UUID sessionId, TradeCosmeticEntry entry) {
        TradeSession session = activeSessions.get(sessionId);
        if (session == null || !session.involves(player.getUUID()) || !isTradeableEntry(entry) || !ownsEntry(player.getUUID(), entry)) {
            return false;
        }
        // The mint stored for this player replaces whatever mint the entry carried before the
        // offer set is searched, so toggling compares against the stored mint.
        entry = withOwnedMint(player.getUUID(), entry);

        // offerFor returns the live set, so this toggle edits the session directly: a present
        // entry is removed, an absent one is added.
        LinkedHashSet<TradeCosmeticEntry> offer = session.offerFor(player.getUUID());
        if (offer.contains(entry)) {
            offer.remove(entry);
        } else {
            offer.add(entry);
        }

        // Any offer change clears both players' acceptance, so nobody stays committed to an offer
        // that changed after they accepted.
        session.accepted().clear();
        syncSession(server, session);
        return true;
    }

    /**
     * Accepting needs at least one item across both offers; withdrawing acceptance is always
     * allowed.
     */
    public boolean setAccepted(MinecraftServer server, ServerPlayer player, UUID sessionId, boolean accepted) {
        TradeSession session = activeSessions.get(sessionId);
        if (session == null || !session.involves(player.getUUID())) {
            return false;
        }

        if (accepted) {
            // Block accepting when both offers are empty.
            boolean firstEmpty = session.offerFor(session.first()).isEmpty();
            boolean secondEmpty = session.offerFor(session.second()).isEmpty();
            if (firstEmpty && secondEmpty) {
                player.displayClientMessage(Component.literal("Add at least one skin to the trade before accepting.")
                        .withStyle(net.minecraft.ChatFormatting.RED), false);
                return false;
            }
        }

        if (accepted) {
            session.accepted().add(player.getUUID());
        } else {
            session.accepted().remove(player.getUUID());
        }

        // accepted only ever holds participants, so a size of two means both have accepted.
        // finalizeTrade closes the session, so no state sync follows.
        if (session.accepted().size() >= 2) {
            finalizeTrade(server, session);
            return true;
        }

        syncSession(server, session);
        return true;
    }

    /**
     * Closes whichever session the player is in and sends the reason to both participants.
     */
    public boolean cancelTrade(MinecraftServer server, UUID playerUuid, String reason) {
        TradeSession session = getSession(playerUuid);
        if (session == null) {
            return false;
        }
        closeSession(server, session, reason);
        return true;
    }

    public void handleLogout(MinecraftServer server, UUID playerUuid) {
        // Clears an invite this player had received and tells the inviter, if online, that it
        // expired.
        UUID inviter = incomingInvites.remove(playerUuid);
        if (inviter != null) {
            ServerPlayer onlineInviter = server.getPlayerList().getPlayer(inviter);
            if (onlineInviter != null) {
                onlineInviter.displayClientMessage(Component.literal("Trade invite expired because the player left."), false);
            }
        }
        cancelTrade(server, playerUuid, "Trade closed because a player left.");
    }

    private boolean isBusy(UUID playerUuid) {
        // containsValue scans every pending invite, so this check grows with the number of open
        // invites.
        return incomingInvites.containsKey(playerUuid) || incomingInvites.containsValue(playerUuid) || sessionByPlayer.containsKey(playerUuid);
    }

    /**
     * A pattern counts as owned when the per-gun lookup finds it by name; a skin counts when its
     * name is in the gun's owned skin set. A gun with no entry yields false.
     */
    private boolean ownsEntry(UUID playerUuid, TradeCosmeticEntry entry) {
        if (entry.kind() == TradeCosmeticEntry.Kind.PATTERN) {
            Map<String, PlayerGunPatternStore.OwnedGunPatterns> byGun = PlayerGunPatternStore.getInstance().getPlayerPatterns(playerUuid);
            PlayerGunPatternStore.OwnedGunPatterns owned = byGun.get(entry.gunId());
            return owned != null && owned.findOwnedPattern(entry.value()) != null;
        }
        Map<String, PlayerGunSkinStore.OwnedGunSkins> byGun = PlayerGunSkinStore.getInstance().getPlayerSkins(playerUuid);
        PlayerGunSkinStore.OwnedGunSkins owned = byGun.get(entry.gunId());
        return owned != null && owned.ownedSkins().contains(entry.value());
    }

    /**
     * Skins pass through unchanged. A pattern gets the mint from the player's stored copy, or
     * keeps the entry's own mint if no stored copy is found.
     */
    private TradeCosmeticEntry withOwnedMint(UUID playerUuid, TradeCosmeticEntry entry) {
        if (entry.kind() != TradeCosmeticEntry.Kind.PATTERN) {
            return entry;
        }
        PlayerGunPatternStore.OwnedGunPatterns owned = PlayerGunPatternStore.getInstance().getPlayerPatterns(playerUuid).get(entry.gunId());
        PlayerGunPatternStore.OwnedPattern pattern = owned == null ? null : owned.findOwnedPattern(entry.value());
        if (pattern == null) {
            return entry;
        }
        return new TradeCosmeticEntry(entry.gunId(), entry.gunName(), entry.value(), pattern.mint(), entry.kind());
    }

    /**
     * Null entries, and any entry whose value is "default" in any case, are refused for both
     * kinds.
     */
    private static boolean isTradeableEntry(TradeCosmeticEntry entry) {
        if (entry == null) {
            return false;
        }
        if (entry.kind() == TradeCosmeticEntry.Kind.PATTERN) {
            return !"default".equalsIgnoreCase(entry.value());
        }
        return !"default".equalsIgnoreCase(entry.value());
    }

    /**
     * Moves the first player's offer to the second, then the second's to the first, before saving
     * both stores once. For example, if first offers skin "red" and second offers pattern "tiger",
     * first ends with "tiger" and second with "red".
     */
    private void finalizeTrade(MinecraftServer server, TradeSession session) {
        PlayerGunSkinStore skinStore = PlayerGunSkinStore.getInstance();
        PlayerGunPatternStore patternStore = PlayerGunPatternStore.getInstance();

        for (TradeCosmeticEntry entry : List.copyOf(session.offerFor(session.first()))) {
            transferEntry(session.first(), session.second(), entry, skinStore, patternStore);
        }
        for (TradeCosmeticEntry entry : List.copyOf(session.offerFor(session.second()))) {
            transferEntry(session.second(), session.first(), entry, skinStore, patternStore);
        }

        // Saving and resyncing happen only after every transfer, and the session closes last, so
        // closed packets follow the updated cosmetics.
        skinStore.save(server);
        patternStore.save(server);
        syncPlayerCosmetics(server, session.first());
        syncPlayerCosmetics(server, session.second());
        closeSession(server, session, "Trade completed.");
    }

    private void transferEntry(
            UUID from,
            UUID to,
            TradeCosmeticEntry entry,
            PlayerGunSkinStore skinStore,
            PlayerGunPatternStore patternStore
    ) {
        if (entry.kind() == TradeCosmeticEntry.Kind.PATTERN) {
            // The mint is read from the giver's store before the revoke call, falling back to the
            // mint already in the offer if no stored pattern is found.
            TradeCosmeticEntry ownedEntry = withOwnedMint(from, entry);
            patternStore.revokePlayerPattern(from, entry.gunId(), entry.value());
            patternStore.grantPlayerPattern(to, entry.gunId(), entry.value(), ownedEntry.mint());
            return;
        }

        // Skins carry no mint and move by revoke and then grant.
        skinStore.revokePlayerSkin(from, entry.gunId(), entry.value());
        skinStore.grantPlayerSkin(to, entry.gunId(), entry.value());
    }

    /**
     * Players who are offline are skipped; their stored changes were already saved by
     * finalizeTrade.
     */
    private void syncPlayerCosmetics(MinecraftServer server, UUID playerUuid) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player == null || player.hasDisconnected()) {
            return;
        }

        PlayerGunSkinStore skinStore = PlayerGunSkinStore.getInstance();
        PlayerGunPatternStore patternStore = PlayerGunPatternStore.getInstance();
        skinStore.applyToPlayer(player);
        patternStore.applyToPlayer(player);

        PacketDistributor.sendToPlayer(player, skinStore.toPacket(playerUuid));
        PacketDistributor.sendToPlayer(player, patternStore.toPacket(playerUuid));
    }

    private void syncSession(MinecraftServer server, TradeSession session) {
        syncSessionTo(server, session, session.first());
        syncSessionTo(server, session, session.second());
    }

    /**
     * Each viewer gets the state from their own side: the self fields describe the viewer and the
     * other fields the partner.
     */
    private void syncSessionTo(MinecraftServer server, TradeSession session, UUID viewerUuid) {
        ServerPlayer viewer = server.getPlayerList().getPlayer(viewerUuid);
        if (viewer == null || viewer.hasDisconnected()) {
            return;
        }

        PacketDistributor.sendToPlayer(viewer, TradeStatePacket.open(buildState(server, session, viewerUuid, session.other(viewerUuid))));
    }

    private TradeStatePacket.State buildState(MinecraftServer server, TradeSession session, UUID selfUuid, UUID otherUuid) {
        return new TradeStatePacket.State(
                session.id(),
                selfUuid,
                SocialManager.getInstance().resolveName(server, selfUuid),
                otherUuid,
                SocialManager.getInstance().resolveName(server, otherUuid),
                buildOwnedEntries(selfUuid),
                buildOwnedEntries(otherUuid),
                List.copyOf(session.offerFor(selfUuid)),
                List.copyOf(session.offerFor(otherUuid)),
                session.accepted().contains(selfUuid),
                session.accepted().contains(otherUuid)
        );
    }

    /**
     * Lists the player's tradeable cosmetics. Skins use NO_MINT, patterns keep their mint, and any
     * "default" name is skipped to match isTradeableEntry.
     */
    private List<TradeCosmeticEntry> buildOwnedEntries(UUID playerUuid) {
        List<TradeCosmeticEntry> out = new ArrayList<>();

        Map<String, PlayerGunSkinStore.OwnedGunSkins> skinsByGun = PlayerGunSkinStore.getInstance().getPlayerSkins(playerUuid);
        skinsByGun.forEach((gunId, owned) -> {
            ResourceLocation id = ResourceLocation.tryParse(gunId);
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            // Falls back to the raw gun id when the id does not parse or no item is found (air).
            String gunName = item == null || item == Items.AIR ? gunId : item.getDescription().getString();
            for (String skin : owned.ownedSkins()) {
                if ("default".equalsIgnoreCase(skin)) {
                    continue;
                }
                out.add(new TradeCosmeticEntry(gunId, gunName, skin, PlayerGunPatternStore.NO_MINT, TradeCosmeticEntry.Kind.SKIN));
            }
        });

        Map<String, PlayerGunPatternStore.OwnedGunPatterns> patternsByGun = PlayerGunPatternStore.getInstance().getPlayerPatterns(playerUuid);
        patternsByGun.forEach((gunId, owned) -> {
            ResourceLocation id = ResourceLocation.tryParse(gunId);
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            String gunName = item == null || item == Items.AIR ? gunId : item.getDescription().getString();
            for (PlayerGunPatternStore.OwnedPattern pattern : owned.ownedPatterns()) {
                if ("default".equalsIgnoreCase(pattern.name())) {
                    continue;
                }
                out.add(new TradeCosmeticEntry(gunId, gunName, pattern.name(), pattern.mint(), TradeCosmeticEntry.Kind.PATTERN));
            }
        });

        // Sorts by the kind's declaration order, then by gun display name, then by cosmetic name,
        // both compared without regard to case.
        out.sort(java.util.Comparator
                .comparing((TradeCosmeticEntry entry) -> entry.kind().ordinal())
                .thenComparing(TradeCosmeticEntry::gunName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(TradeCosmeticEntry::value, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    /**
     * Both maps are cleared before any packet is sent, so no later call can reach this session.
     */
    private void closeSession(MinecraftServer server, TradeSession session, String reason) {
        activeSessions.remove(session.id());
        sessionByPlayer.remove(session.first());
        sessionByPlayer.remove(session.second());
        closeTo(server, session.first(), reason);
        closeTo(server, session.second(), reason);
    }

    private void closeTo(MinecraftServer server, UUID playerUuid, String reason) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        if (player == null || player.hasDisconnected()) {
            return;
        }
        PacketDistributor.sendToPlayer(player, TradeStatePacket.closed(reason));
    }

    /**
     * The offer sets are mutable and keep insertion order; accepted is a concurrent set holding
     * the UUIDs of the players who have accepted.
     */
    public record TradeSession(
            UUID id,
            UUID first,
            UUID second,
            LinkedHashSet<TradeCosmeticEntry> firstOffer,
            LinkedHashSet<TradeCosmeticEntry> secondOffer,
            Set<UUID> accepted
    ) {
        public TradeSession(UUID id, UUID first, UUID second) {
            this(
                    id,
                    first,
                    second,
                    new LinkedHashSet<>(),
                    new LinkedHashSet<>(),
                    ConcurrentHashMap.newKeySet()
            );
        }

        public boolean involves(UUID playerUuid) {
            return first.equals(playerUuid) || second.equals(playerUuid);
        }

        /**
         * Any UUID other than first yields first, even a non-participant; callers check involves
         * before relying on it.
         */
        public UUID other(UUID playerUuid) {
            return first.equals(playerUuid) ? second : first;
        }

        /**
         * Any UUID other than first gets secondOffer, so this must only be called with a
         * participant.
         */
        public LinkedHashSet<TradeCosmeticEntry> offerFor(UUID playerUuid) {
            return first.equals(playerUuid) ? firstOffer : secondOffer;
        }
    }
}
