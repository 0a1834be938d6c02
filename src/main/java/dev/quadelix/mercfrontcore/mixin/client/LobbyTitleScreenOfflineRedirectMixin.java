/*
 * Queues a switch to ForcedTitleScreen when the lobby title screen finishes its init step while
 * the client manager's state reports OFFLINE. A per-instance flag stops each screen from queueing
 * more than once. The queued task re-checks the current screen and the state before switching.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.da;
import com.boehmod.blockfront.g;
import com.boehmod.blockfront.h;
import com.boehmod.blockfront.l;

import dev.quadelix.mercfrontcore.client.screen.ForcedTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(da.class)
public abstract class LobbyTitleScreenOfflineRedirectMixin extends Screen {
    /**
     * Set before the task is queued, so repeated init calls on the same screen never queue a
     * second task, even if the first one bails out.
     */
    @Unique
    private boolean mercfrontcore$queuedOfflineRedirect;

    /**
     * Satisfies Screen's constructor so the mixin can extend it.
     */
    protected LobbyTitleScreenOfflineRedirectMixin() {
        super(null);
    }

    @Inject(method = "method_774()V", at = @At("TAIL"))
    private void mercfrontcore$queueForcedVanillaTitleAfterLobbyInit(CallbackInfo ci) {
        if (mercfrontcore$queuedOfflineRedirect) {
            return;
        }

        l manager = l.b();
        if (manager == null || manager.b() == null) {
            return;
        }

        g state = (g) (Object) manager.b();
        if (state.a() != h.OFFLINE) {
            return;
        }

        mercfrontcore$queuedOfflineRedirect = true;

        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }

        // execute defers the switch to a later task on the client thread, so the screen is not
        // replaced from inside its own init.
        client.execute(() -> {
            // Does nothing if the player has already left this screen, or if the state is no
            // longer OFFLINE by the time the task runs.
            if (client.screen != this) {
                return;
            }

            if (manager.b() == null || ((g) (Object) manager.b()).a() != h.OFFLINE) {
                return;
            }

            client.setScreen(new ForcedTitleScreen());
        });
    }
}
