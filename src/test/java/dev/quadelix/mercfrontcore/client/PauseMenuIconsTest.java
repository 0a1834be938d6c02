/*
 * Drives the pause menu's icon widgets the way a click would. clickIcon opens a new PauseScreen,
 * finds the PauseMenuIconWidget by its label and clicks just inside it. It then runs the queued
 * client tasks and returns whatever screen is open afterwards. The tests check the leaderboard's
 * drawn ranking, that Leave Match moves a player only while in a game, and that Gun Skins opens
 * the owned-skins screen. closeScreen clears the screen after each test.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.a;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.screen.LeaderboardScreen;
import dev.quadelix.mercfrontcore.client.screen.OwnedGunSkinsScreen;
import dev.quadelix.mercfrontcore.client.widget.PauseMenuIconWidget;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** The pause menu's leaderboard, skins and leave-match icons, clicked as a player clicks them. */
class PauseMenuIconsTest {
    private static Screen clickIcon(Host host, String label) {
        host.minecraft().setScreen(new PauseScreen(true));
        PauseMenuIconWidget icon = host.minecraft().screen.children().stream()
                .filter(child -> child instanceof PauseMenuIconWidget widget && widget.getMessage().getString().equals(label))
                .map(PauseMenuIconWidget.class::cast).findFirst().orElseThrow();
        // Clicks one pixel inside the top-left corner so the point falls within the widget's
        // bounds.
        icon.onClick(icon.getX() + 1, icon.getY() + 1);
        // Runs queued client tasks so any screen change or server round trip the click scheduled
        // has finished before the screen is read.
        host.minecraft().runTasks();
        return host.minecraft().screen;
    }

    @AfterEach
    void closeScreen() throws Exception {
        StandInHostFixture.host().minecraft().setScreen(null);
    }

    @Test
    void theLeaderboardIconShowsTheRowsAsTheServerRankedThem() throws Exception {
        Host host = StandInHostFixture.host();
        // The exp values 950000 and 940000 set the order: TopGun ranks first and Second second.
        // The higher value is drawn with a thousands separator, as 950,000 XP.
        a.a().a(host.playerOrJoin("TopGun")).setExp(950000);
        a.a().a(host.playerOrJoin("Second")).setExp(940000);

        LeaderboardScreen screen = assertInstanceOf(LeaderboardScreen.class, clickIcon(host, "Leaderboard"));
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);

        String drawn = graphics.drawn().toString();
        assertTrue(drawn.contains("1. TopGun") && drawn.contains("2. Second") && drawn.contains("950,000 XP"), drawn);
        // Pressing Weekly must still leave a LeaderboardScreen open once the tasks it queued have
        // run.
        screen.children().stream().filter(child -> child instanceof Button button && button.getMessage().getString().equals("Weekly"))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
        host.minecraft().runTasks();
        assertInstanceOf(LeaderboardScreen.class, host.minecraft().screen);
    }

    @Test
    void theLeaveMatchIconMovesOnlyAPlayerInAMatch() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer dev = host.localPlayer();
        // Dev is taken out of any game first, so the click below must not move the player.
        host.leaveGame(dev);
        Vec3 before = dev.position();
        // The click leaves no screen open and the position unchanged.
        assertNull(clickIcon(host, "Leave Match"));
        assertEquals(before, dev.position());

        // Once Dev is in a dom game on Overlord, the same click moves the player to the x, y, z of
        // the configured leaveMatch pose.
        host.joinGame(dev, "dom", "Overlord");
        clickIcon(host, "Leave Match");
        var pose = MercFrontCoreConfigManager.get().leaveMatch;
        assertEquals(new Vec3(pose.x, pose.y, pose.z), dev.position());
    }

    @Test
    void theSkinsIconOpensTheOwnedGunSkins() throws Exception {
        assertInstanceOf(OwnedGunSkinsScreen.class, clickIcon(StandInHostFixture.host(), "Gun Skins"));
    }
}
