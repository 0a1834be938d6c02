/*
 * Picks a random gun pattern to award a player, drawing on the global GunPatternIndex and the
 * patterns the player owns in PlayerGunPatternStore. buildCandidates pairs each non-blank pattern
 * of each indexed gun with whether the player already owns it. pickRandomReward then picks
 * uniformly among the unowned ones, or among all of them if every one is owned, and attaches a
 * mint value. Returns null when the index yields no candidates.
 */
package dev.quadelix.mercfrontcore.data;

import dev.quadelix.mercfrontcore.setup.GunPatternIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;

public final class PatternRewardSelector {
    private PatternRewardSelector() {
    }

    public static SelectedPatternReward pickRandomReward(UUID playerUuid) {
        return pickRandomReward(playerUuid, false);
    }

    public static SelectedPatternReward pickRandomReward(UUID playerUuid, boolean withMint) {
        // Called before GunPatternIndex.PATTERNS is read in buildCandidates.
        GunPatternIndex.ensureInitialized();

        var ownedByGun = PlayerGunPatternStore.getInstance().getPlayerPatterns(playerUuid);
        List<PatternCandidate> candidates = buildCandidates(ownedByGun);
        if (candidates.isEmpty()) {
            return null;
        }

        // Prefer patterns the player does not own yet; fall back to all of them.
        List<PatternCandidate> source;
        boolean hasUnowned = candidates.stream().anyMatch(candidate -> !candidate.owned());
        source = hasUnowned
                ? candidates.stream().filter(candidate -> !candidate.owned()).toList()
                : candidates;

        if (source.isEmpty()) {
            return null;
        }

        PatternCandidate selected = source.get(ThreadLocalRandom.current().nextInt(source.size()));
        // With withMint set, the mint is fixed at 100.0; otherwise it is rolled.
        return new SelectedPatternReward(selected.gunId(), selected.pattern(), withMint ? 100.0d : rollMint());
    }

    private static double rollMint() {
        // The upper bound is exclusive, so this gives an integer from 1 to 100 inclusive, returned
        // as a double.
        return ThreadLocalRandom.current().nextInt(1, 101);
    }

    private static List<PatternCandidate> buildCandidates(Map<String, PlayerGunPatternStore.OwnedGunPatterns> ownedByGun) {
        List<PatternCandidate> candidates = new ArrayList<>();
        // Iterates a copy of the index map, not the shared map itself.
        Map<ResourceLocation, Set<String>> snapshot = new LinkedHashMap<>(GunPatternIndex.PATTERNS);
        snapshot.forEach((gunId, patterns) -> {
            // Ownership is looked up by the gun id's string form and matched by exact pattern
            // name.
            PlayerGunPatternStore.OwnedGunPatterns owned = ownedByGun.get(gunId.toString());
            List<String> ownedPatterns = owned == null
                    ? List.of()
                    : owned.ownedPatterns().stream().map(PlayerGunPatternStore.OwnedPattern::name).toList();

            for (String pattern : patterns) {
                if (pattern == null || pattern.isBlank()) {
                    continue;
                }
                candidates.add(new PatternCandidate(
                        gunId,
                        pattern,
                        ownedPatterns.contains(pattern)
                ));
            }
        });
        return candidates;
    }

    public record SelectedPatternReward(ResourceLocation gunId, String pattern, double mint) {
    }

    private record PatternCandidate(ResourceLocation gunId, String pattern, boolean owned) {
    }
}
