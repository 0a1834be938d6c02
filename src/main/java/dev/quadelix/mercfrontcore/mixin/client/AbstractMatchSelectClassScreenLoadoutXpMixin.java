/*
 * Client mixin for the class-selection screen that makes shown loadout XP and locked-loadout
 * warnings use LoadoutXpCompat's effective XP for the selected match class. The redirect replaces
 * the per-class XP read inside the screen's render method. The tick hook re-checks the current
 * selection on each tick and shows an error whenever that XP is below the loadout's minimum. Both
 * hooks use require = 0, so a missing target is skipped instead of failing the mixin.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cC;
import com.boehmod.blockfront.fn;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.na;
import com.boehmod.blockfront.pZ;

import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com/boehmod/blockfront/client/screen/match/AbstractMatchSelectClassScreen")
public abstract class AbstractMatchSelectClassScreenLoadoutXpMixin {

	/**
	 * The target screen's current selection. It may be null, and then both hooks fall back or
	 * return early.
	 */
	@Shadow
	protected cC field_1214;

	@Shadow
	public abstract void showErrorMessage(@NotNull Component message);

	// Replaces the per-class XP lookup with the effective XP for the selected match class.
	@Redirect(
		method = "method_5485(" +
			"Lcom/mojang/blaze3d/vertex/PoseStack;" +
			"Lnet/minecraft/client/gui/GuiGraphics;" +
			"Lcom/boehmod/blockfront/game/AbstractGameClient;" +
			"Lnet/minecraft/client/player/LocalPlayer;" +
			"Lcom/boehmod/blockfront/common/player/PlayerCloudData;" +
			"Lcom/boehmod/blockfront/common/match/Loadout;" +
			"II" +
			")V",
		at = @At(
			value = "INVOKE",
			target = "Lcom/boehmod/blockfront/common/player/PlayerCloudData;getExpForClass(I)I"
		),
		require = 0,
		remap = false
	)
	private int mercfrontcore$useEffectiveLoadoutXp(hJ profile, int classOrdinal) {
		// The classOrdinal argument is ignored. With no selection, a null match class is passed on
		// to getEffectiveXp.
		pZ matchClass = this.field_1214 != null ? this.field_1214.a() : null;
		return LoadoutXpCompat.getEffectiveXp(profile, matchClass);
	}

	@Inject(method = "tick()V", at = @At("TAIL"), require = 0, remap = false)
	private void mercfrontcore$showLockedLoadoutHint(CallbackInfo ci) {
		if (this.field_1214 == null) {
			return;
		}

		na loadout = this.field_1214.a();
		pZ matchClass = this.field_1214.a();
		if (loadout == null || matchClass == null) {
			return;
		}

		int minimumXp = loadout.aJ();
		// A minimum of zero or less means the loadout is not locked, so no message is shown.
		if (minimumXp <= 0) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		l manager = l.b();
		if (minecraft == null || manager == null) {
			return;
		}

		// Only an fn data handler can supply the player profile, so any other handler skips the
		// check.
		if (!((Object) manager.a() instanceof fn dataHandler)) {
			return;
		}

		hJ profile = dataHandler.a(minecraft);
		int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
		if (effectiveXp >= minimumXp) {
			return;
		}

		// This runs on every tick while the XP stays short, so the message is shown again on each
		// tick.
		this.showErrorMessage(LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp));
	}
}
