/*
 * Checks ClassRankCompat's class gate: a configured rank name opens a class at that rank or any
 * higher one, and a name that is no rank leaves the class open. Each test applies its own config,
 * and the reset after it applies a fresh MercFrontCoreConfig so those ranks do not carry into
 * other tests.
 */
package dev.quadelix.mercfrontcore.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.bflib.cloud.common.player.PlayerRank;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.qs;

import dev.quadelix.mercfrontcore.config.MercFrontCoreConfig;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClassRankCompatTest {
    @AfterEach
    void restoreDefaults() {
        ClassRankCompat.applyConfiguredRanks(new MercFrontCoreConfig());
    }

    @Test
    void aClassNeedsItsConfiguredRankOrAHigherOne() {
        MercFrontCoreConfig config = new MercFrontCoreConfig();
        config.classRanks.sniper = "CORPORAL";
        ClassRankCompat.applyConfiguredRanks(config);
        hM profile = new hM(UUID.randomUUID());

        profile.setExp(0);
        assertFalse(ClassRankCompat.canUseClass(profile, qs.SNIPER));
        // RIFLEMAN keeps its default rank, which 0 XP passes.
        assertTrue(ClassRankCompat.canUseClass(profile, qs.RIFLEMAN));

        int corporalExp = 0;
        // Counts up to the first XP that getRankFromEXP puts at CORPORAL (5000 with PlayerRank's
        // table), so the boundary follows the table rather than a fixed number.
        while (PlayerRank.getRankFromEXP(corporalExp) != PlayerRank.CORPORAL) {
            corporalExp++;
        }
        profile.setExp(corporalExp - 1);
        assertFalse(ClassRankCompat.canUseClass(profile, qs.SNIPER));
        profile.setExp(corporalExp);
        assertTrue(ClassRankCompat.canUseClass(profile, qs.SNIPER));
        // Integer.MAX_VALUE reaches the top rank, which still passes, as any rank above CORPORAL
        // does.
        profile.setExp(Integer.MAX_VALUE);
        assertTrue(ClassRankCompat.canUseClass(profile, qs.SNIPER));
    }

    @Test
    void anUnknownRankNameOpensTheClass() {
        MercFrontCoreConfig config = new MercFrontCoreConfig();
        config.classRanks.medic = "NO_SUCH_RANK";
        ClassRankCompat.applyConfiguredRanks(config);

        // A fresh profile, with no XP set, can still use MEDIC.
        assertTrue(ClassRankCompat.canUseClass(new hM(UUID.randomUUID()), qs.MEDIC));
    }
}
