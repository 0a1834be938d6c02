/*
 * Adds a column of four icon buttons to the right of the pause menu's existing widgets once the
 * menu has been built. The column's x is 6 pixels past the rightmost non-icon widget, or past the
 * anchor if that is further right. Its top matches the highest such widget, with the anchor as
 * fallback when there are none. Each button gets the pause screen and its own action.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import dev.quadelix.mercfrontcore.client.widget.PauseMenuIconWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class GameMenuScreenMixin extends Screen {
    /**
     * Required because the mixin extends Screen, which lets it use width, height, children and
     * addRenderableWidget.
     */
    protected GameMenuScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "createPauseMenu()V", at = @At("TAIL"))
    private void mercfrontcore$addPauseMenuButtons(CallbackInfo ci) {
        // With no client or no player, no buttons are added.
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        int size = 24;
        int anchorX = this.width / 2 + 102;
        int anchorY = this.height / 4 + 8;

        // Starting maxRight at the anchor means the column is never placed left of width / 2 +
        // 102.
        int maxRight = anchorX;
        int minTop = Integer.MAX_VALUE;
        // PauseMenuIconWidget instances are skipped, so the column is measured only from other
        // widgets.
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget w && !(w instanceof PauseMenuIconWidget)) {
                minTop = Math.min(minTop, w.getY());
                maxRight = Math.max(maxRight, w.getX() + w.getWidth());
            }
        }
        int x = maxRight + 6;
        // For example, width 320 and height 240 with no other widgets give x = 160 + 102 + 6 = 268
        // and y = 60 + 8 = 68.
        int y = minTop == Integer.MAX_VALUE ? anchorY : minTop;

        PauseScreen parent = (PauseScreen) (Object) this;
        // Buttons are 24 pixels tall at 28-pixel steps, leaving a 4-pixel gap between them.
        this.addRenderableWidget(new PauseMenuIconWidget(x, y, size, parent, PauseMenuIconWidget.Action.FRIENDS));
        this.addRenderableWidget(new PauseMenuIconWidget(x, y + 28, size, parent, PauseMenuIconWidget.Action.LEADERBOARD));
        this.addRenderableWidget(new PauseMenuIconWidget(x, y + 56, size, parent, PauseMenuIconWidget.Action.GUN_SKINS));
        this.addRenderableWidget(new PauseMenuIconWidget(x, y + 84, size, parent, PauseMenuIconWidget.Action.LEAVE_MATCH));
    }

}
