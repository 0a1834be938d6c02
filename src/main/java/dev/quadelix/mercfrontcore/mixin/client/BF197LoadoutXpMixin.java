/*
 * Replaces the minimum-XP value read while a loadout row is drawn with one computed by
 * LoadoutXpCompat. When the row's owning screen field holds a class-selection screen, that
 * screen's game and team fields, together with this row's two shadowed fields and the loadout,
 * feed the resolver. Otherwise the loadout's own value is used.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cB;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qs;

import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.boehmod.blockfront.unnamed.BF_197")
public abstract class BF197LoadoutXpMixin {
    @Shadow
    private qs field_1241;

    @Shadow
    private int field_1249;

    @Shadow
    private cB<?, ?> field_1240;

    /**
     * require = 0 lets the mixin apply even when this call site is not found, in which case the
     * original getMinimumXp call stays in place.
     */
    @Redirect(
            method = "method_981(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/Minecraft;Lcom/boehmod/blockfront/client/BFClientManager;Lnet/minecraft/client/gui/GuiGraphics;Lcom/boehmod/blockfront/client/player/ClientPlayerDataHandler;Lnet/minecraft/client/gui/Font;IIFF)V",
            at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/common/match/Loadout;getMinimumXp()I"),
            remap = false,
            require = 0
    )
    private int mercfrontcore$useEffectiveMinimumXpForRow(np loadout) {
        if (this.field_1240 instanceof AbstractMatchSelectClassScreenAccessor screenAccessor) {
            return LoadoutXpCompat.resolveMinimumXp(screenAccessor.mercfrontcore$getGame(), screenAccessor.mercfrontcore$getTeam(), this.field_1241, this.field_1249, loadout);
        }
        return loadout.aJ();
    }
}
