/*
 * Client mixin that stops the class-selection screen from accepting a loadout the player lacks the
 * XP for. At the head of the selection handler it reads the loadout's minimum XP and gets the
 * player profile through the fn data handler. It then compares that minimum with LoadoutXpCompat's
 * effective XP for the selection's match class.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cC;
import com.boehmod.blockfront.fn;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.na;

import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com/boehmod/blockfront/client/screen/match/MatchSelectClassScreen")
public abstract class MatchSelectClassScreenLoadoutLockMixin {

	@Shadow
	public abstract void showErrorMessage(@NotNull Component message);

	// Cancels selecting a loadout whose minimum XP the player has not reached yet.
	@Inject(method = "method_896(Lcom/boehmod/blockfront/unnamed/BF_197;)V", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private void mercfrontcore$blockLockedLoadoutSelection(cC selection, CallbackInfo ci) {
		// If the selection, loadout, client, manager or fn handler is missing, the original
		// handler runs unchanged.
		if (selection == null) {
			return;
		}

		na loadout = selection.a();
		if (loadout == null) {
			return;
		}

		int minimumXp = loadout.aJ();
		if (minimumXp <= 0) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		l manager = l.b();
		if (minecraft == null || manager == null) {
			return;
		}

		if (!((Object) manager.a() instanceof fn dataHandler)) {
			return;
		}

		hJ profile = dataHandler.a(minecraft);
		int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, selection.a());
		if (effectiveXp >= minimumXp) {
			return;
		}

		this.showErrorMessage(LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp));
		// Cancelling at HEAD skips the whole original handler, so the selection is never applied.
		// For example, a minimum of 500 with an effective XP of 320 shows the message and stops
		// here.
		ci.cancel();
	}
}
