/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The game menu a player opens with Escape: a centred column of buttons, 204 px wide. */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (showPauseMenu) {
            createPauseMenu();
        }
    }

    private void createPauseMenu() {
        int x = width / 2 - 102;
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> minecraft.setScreen(null)).bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), button -> { }).bounds(x, y + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Disconnect"), button -> minecraft.setScreen(new TitleScreen())).bounds(x, y + 48, 204, 20).build());
    }
}
