package dev.quadelix.mercfrontcore.data;

import com.boehmod.bflib.cloud.common.player.PlayerRank;

import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds a leaderboard from the XP the server keeps: the players online are recorded first, so
 * their live XP counts, then every stored player is ranked.
 */
public final class LeaderboardManager {
    public static final int MAX_ENTRIES = 10;

    private LeaderboardManager() {
    }

    /**
     * Highest XP first, ties by name ignoring case; players with no XP in the period are left out.
     */
    public static List<LeaderboardResponsePacket.Entry> build(MinecraftServer server, LeaderboardPeriod period) {
        PlayerXpStore store = PlayerXpStore.getInstance();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            store.record(player);
        }
        String spanKey = period.spanKey(LocalDate.now());
        List<LeaderboardResponsePacket.Entry> entries = new ArrayList<>();
        for (PlayerXpStore.StoredPlayerXp stored : store.readAllPlayers(server)) {
            int exp = stored.data().exp();
            int periodXp = spanKey == null ? exp : exp - stored.data().spanStarts().getOrDefault(spanKey, exp);
            if (periodXp > 0) {
                entries.add(new LeaderboardResponsePacket.Entry(stored.data().username(), stored.uuid(), periodXp,
                        PlayerRank.getRankFromEXP(exp).getTexture()));
            }
        }
        entries.sort(Comparator.comparingInt(LeaderboardResponsePacket.Entry::xp).reversed()
                .thenComparing(LeaderboardResponsePacket.Entry::username, String.CASE_INSENSITIVE_ORDER));
        return entries.size() > MAX_ENTRIES ? List.copyOf(entries.subList(0, MAX_ENTRIES)) : entries;
    }
}
