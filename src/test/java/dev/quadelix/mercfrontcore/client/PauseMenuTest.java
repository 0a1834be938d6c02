/*
 * Checks the layout of the icons added to the pause menu. There must be four icons in a fixed
 * order, in a column 6 pixels right of the rightmost other child. The column starts level with the
 * topmost child, has 28 pixels between icon tops, and each icon is 24 wide. There must be no icons
 * when minecraft.player is null.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.widget.PauseMenuIconWidget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;

class PauseMenuTest {
    @Test
    void thePauseMenuGetsAColumnOfFourIconsRightOfItsButtons() throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        minecraft.setScreen(new PauseScreen(true));

        List<PauseMenuIconWidget> icons = minecraft.screen.children().stream()
                .filter(PauseMenuIconWidget.class::isInstance).map(PauseMenuIconWidget.class::cast).toList();
        // buttonsRight is the largest x + width among the other children and buttonsTop is their
        // smallest y; the cast to AbstractWidget would fail on any child that is not a widget.
        int buttonsRight = minecraft.screen.children().stream().filter(child -> !(child instanceof PauseMenuIconWidget))
                .map(AbstractWidget.class::cast).mapToInt(button -> button.getX() + button.getWidth()).max().orElseThrow();
        int buttonsTop = minecraft.screen.children().stream().filter(child -> !(child instanceof PauseMenuIconWidget))
                .map(AbstractWidget.class::cast).mapToInt(AbstractWidget::getY).min().orElseThrow();

        assertEquals(List.of("Friends", "Leaderboard", "Gun Skins", "Leave Match"),
                icons.stream().map(icon -> icon.getMessage().getString()).toList());
        for (int i = 0; i < icons.size(); i++) {
            assertEquals(buttonsRight + 6, icons.get(i).getX());
            // For example, if the top button is at y = 40, the icons sit at 40, 68, 96 and 124.
            assertEquals(buttonsTop + 28 * i, icons.get(i).getY());
            assertEquals(24, icons.get(i).getWidth());
        }
        minecraft.setScreen(null);
    }

    @Test
    void withoutAPlayerThePauseMenuKeepsItsOwnButtons() throws Exception {
        Minecraft minecraft = StandInHostFixture.host().minecraft();
        var player = minecraft.player;
        // The player is cleared only for this check and restored in finally, because the host and
        // its client are shared with the other tests.
        minecraft.player = null;
        try {
            minecraft.setScreen(new PauseScreen(true));
            assertTrue(minecraft.screen.children().stream().noneMatch(PauseMenuIconWidget.class::isInstance));
        } finally {
            minecraft.player = player;
            minecraft.setScreen(null);
        }
    }
}
