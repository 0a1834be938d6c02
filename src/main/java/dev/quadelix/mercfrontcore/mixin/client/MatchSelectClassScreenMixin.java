/*
 * Checks, before the class screen's entry handler runs, whether the chosen class may be picked. It
 * tests the class's required rank against the player profile first, then the loadout's minimum XP.
 * A failed check shows a red message and cancels. Passing both calls ha.d and st.c and also
 * cancels. Any missing value returns early and leaves the original handler to run.
 */
package dev.quadelix.mercfrontcore.mixin.client;

import com.boehmod.blockfront.cB;
import com.boehmod.blockfront.cD;
import com.boehmod.blockfront.fq;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ha;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.st;
import com.boehmod.blockfront.tp;

import dev.quadelix.mercfrontcore.util.ClassRankCompat;
import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.boehmod.blockfront.client.screen.match.MatchSelectClassScreen")
public abstract class MatchSelectClassScreenMixin extends cB {

    /**
     * Mixin classes are never built on their own, so this constructor only has to satisfy the
     * superclass's four-argument constructor.
     */
    protected MatchSelectClassScreenMixin() {
        super(null, null, null, null);
    }

    @Inject(method = "method_896(Lcom/boehmod/blockfront/unnamed/BF_197;)V", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void mercfrontcore$blockLockedClassSelection(@NotNull cD entry, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        l manager = l.b();
        if (manager == null) return;
        // The cast to Object lets the pattern test compile, and the same object manager.a()
        // returns is later read as game.
        if (!((Object) manager.a() instanceof fq dataHandler)) return;

        qs matchClass = entry.a();
        int classLevel = entry.u();
        if (matchClass == null || classLevel < 0) return;

        hM profile = dataHandler.a(client);
        if (profile == null) return;

        // Rank is checked before XP, so a class locked by both shows only the rank message.
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            Component requiredRank = Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle())
                    .withStyle(ChatFormatting.GRAY);
            this.b(Component.translatable("bf.message.gamemode.class.error.rank", requiredRank)
                    .withStyle(ChatFormatting.RED));
            ci.cancel();
            return;
        }

        mV<?, ?, ?> game = manager.a();
        if (game == null) return;

        nc team = game.b().a(client.player.getUUID());
        if (team == null) return;

        np loadout = team.a(game).a(matchClass, classLevel);
        if (loadout == null) return;

        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, classLevel, loadout);
        int classXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
        // A minimum of 0 or less means no requirement. With a minimum of 500 and 320 XP the pick
        // is blocked, and with 500 XP it passes.
        if (minimumXp > 0 && classXp < minimumXp) {
            this.b(LoadoutXpCompat.createMinimumXpMessage(minimumXp, classXp));
            ci.cancel();
            return;
        }

        ha.d(this.e);
        st.c(new tp(matchClass, classLevel));
        // Cancelling here keeps the original handler from also running.
        ci.cancel();
    }
}
