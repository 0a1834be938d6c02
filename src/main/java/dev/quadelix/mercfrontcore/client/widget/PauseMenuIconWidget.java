/*
 * Draws one pause-menu action as a square icon on a translucent backdrop and runs that action when
 * clicked. Each Action constant carries its label, which becomes the widget's message and its
 * narration, and a sprite path built from the constant's own name. A click either opens a new
 * screen that keeps the pause menu as its parent or, for leaving a match, sends a packet to the
 * server and closes the open screen.
 */
package dev.quadelix.mercfrontcore.client.widget;

import dev.quadelix.mercfrontcore.AddonConstants;
import dev.quadelix.mercfrontcore.client.screen.FriendsScreen;
import dev.quadelix.mercfrontcore.client.screen.LeaderboardScreen;
import dev.quadelix.mercfrontcore.client.screen.OwnedGunSkinsScreen;
import dev.quadelix.mercfrontcore.data.LeaderboardPeriod;
import dev.quadelix.mercfrontcore.net.packet.LeaveMatchTeleportPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A square icon button on the pause menu: its action's icon, with the action's name as its message.
 * A click does the action, with the pause menu as the parent of a screen it opens.
 */
public class PauseMenuIconWidget extends AbstractWidget {
    /**
     * Handed to every screen a click opens, so that screen can lead back to this pause menu.
     */
    private final PauseScreen parent;
    private final Action action;

    public PauseMenuIconWidget(int x, int y, int size, PauseScreen parent, Action action) {
        super(x, y, size, size, Component.literal(action.label));
        this.parent = parent;
        this.action = action;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isHovered ? 0xC0505050 : 0xC0000000);
        // The icon is inset 2 px on every side. For example, a widget of size 20 draws a 16 by 16
        // icon at getX() + 2, getY() + 2.
        graphics.blitSprite(action.icon, getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        switch (action) {
            case FRIENDS -> minecraft.setScreen(new FriendsScreen(parent));
            case GUN_SKINS -> minecraft.setScreen(new OwnedGunSkinsScreen(parent));
            case LEAVE_MATCH -> {
                PacketDistributor.sendToServer(new LeaveMatchTeleportPacket());
                // This action opens no screen. Passing null closes the pause menu and returns to
                // the game.
                minecraft.setScreen(null);
            }
            case LEADERBOARD -> minecraft.setScreen(new LeaderboardScreen(parent, LeaderboardPeriod.ALL_TIME));
        }
    }

    public enum Action {
        FRIENDS("Friends"),
        LEADERBOARD("Leaderboard"),
        GUN_SKINS("Gun Skins"),
        LEAVE_MATCH("Leave Match");

        private final String label;
        private final ResourceLocation icon;

        Action(String label) {
            this.label = label;
            // Locale.ROOT keeps the lower-casing the same whatever the user's locale is.
            // LEAVE_MATCH maps to "pause/leave_match", so renaming a constant changes which sprite
            // it looks for.
            this.icon = AddonConstants.id("pause/" + name().toLowerCase(Locale.ROOT));
        }
    }
}
