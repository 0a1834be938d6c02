package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.boehmod.blockfront.cV;
import com.boehmod.blockfront.da;
import com.boehmod.blockfront.fo;
import com.boehmod.blockfront.it_2;
import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.screen.ForcedTitleScreen;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UpdateCheckAndOfflineFlowTest {
    @Test
    void theHostsUpdateCheckReportsNothingAndShowsNoPopup() throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        it_2 checker = l.b().a();

        assertFalse(checker.hasUpdate());
        // The update call gets a fresh fo for the player and placeholder positions; a check count
        // still at zero afterward shows that calling update starts no check.
        l.b().update(minecraft, new Random(), minecraft.level, minecraft.player, null, new fo(minecraft.player.getUUID()), 1.0F,
                new Vec3(0, 64, 0), new BlockPos(0, 64, 0));
        assertEquals(0, checker.checks());

        cV intro = new cV();
        minecraft.setScreen(intro);
        // assertSame below rules out any other screen, a popup included, taking the place of this
        // cV instance.
        intro.method_675(checker);
        assertSame(intro, minecraft.screen);
    }

    @Test
    void theSuppressorClearsEveryInstanceFlagOfTheChecker() {
        class Checker {
            boolean updateAvailable = true;
            boolean notified = true;
            /**
             * Static, so the assertions can show the suppressor resets instance fields only and
             * leaves class-level state alone.
             */
            static boolean shared = true;
        }
        Checker checker = new Checker();

        BlockFrontUpdateSuppressor.suppress(checker);
        // A null argument must return without throwing; the test fails here if it does not.
        BlockFrontUpdateSuppressor.suppress(null);

        assertFalse(checker.updateAvailable);
        assertFalse(checker.notified);
        assertEquals(true, Checker.shared);
    }

    @Test
    void choosingOfflineEndsOnTheForcedTitleScreen() throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        cV intro = new cV();
        minecraft.setScreen(intro);

        intro.method_684(Button.builder(Component.literal("Play Offline"), button -> { }).build());

        assertInstanceOf(ForcedTitleScreen.class, minecraft.screen);
    }

    @Test
    void aLobbyTitleScreenWhileOfflineMakesWayForTheForcedTitleScreen() throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        minecraft.setScreen(new da());
        // The swap is queued rather than made at once, so the forced title screen appears only
        // after the client's pending tasks run.
        minecraft.runTasks();
        assertInstanceOf(ForcedTitleScreen.class, minecraft.screen);

        // A lobby screen replaced before the client's next tasks run stays replaced.
        TitleScreen other = new TitleScreen();
        minecraft.setScreen(new da());
        minecraft.setScreen(other);
        minecraft.runTasks();
        assertSame(other, minecraft.screen);
    }
}
