/*
 * Runs at the start of AbstractGame.handleClassChangeRequest and checks a non-creative player's
 * class change against class rank and loadout minimum XP before the original handler runs. The
 * rank test comes first. When a test fails, the player's selected class is cleared through
 * ClassSelectionCompat, a red message is sent, and the original method is cancelled. Creative
 * players, games that are not an mV, and players with no team fall through to the original code
 * unchanged. Because of require = 0, the mod still loads without error if the target method is not
 * found.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.st;
import com.boehmod.blockfront.th;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;
import dev.quadelix.mercfrontcore.util.ClassSelectionCompat;
import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.boehmod.blockfront.game.AbstractGame")
public abstract class AbstractGameClassChangeGuardMixin {
    @Inject(
        method = "handleClassChangeRequest(Lcom/boehmod/blockfront/common/BFAbstractManager;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Lcom/boehmod/blockfront/common/match/MatchClass;I)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0)
    private void mercfrontcore$guardClassChange(@NotNull ip<?, ?, ?> gameManager,
                                                @NotNull ServerLevel serverLevel,
                                                @NotNull ServerPlayer player,
                                                @NotNull UUID uuid,
                                                @NotNull qs matchClass,
                                                int level,
                                                CallbackInfo ci) {
        if (player.isCreative()) {
            return;
        }

        // The cast goes through Object because the mixin class is unrelated to the target at
        // compile time. The pattern binding then gives a typed game for the team and loadout
        // lookups.
        if (!((Object) this instanceof mV<?, ?, ?> game)) {
            return;
        }

        // A null team means the player is not placed yet, so the original handler decides.
        nc team = game.b().a(uuid);
        if (team == null) {
            return;
        }

        // classLoadout may be null. Here it is only passed to resolveMinimumXp and logged as
        // present or absent, so a missing loadout does not skip the XP check.
        np classLoadout = team.a(game).a(matchClass, level);
        hM profile = gameManager.a().a(player);
        // A rank failure returns before any XP is computed, so only the rank message is sent.
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            ClassSelectionCompat.clearSelectedClass(game, uuid);
            MutableComponent rankError = Component.translatable(
                    "bf.message.gamemode.class.error.rank",
                    Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle()).withStyle(ChatFormatting.GRAY)
            ).withStyle(ChatFormatting.RED);
            st.a(new th(rankError), player);
            // Cancelling at HEAD stops the whole original body, so no class change happens.
            ci.cancel();
            return;
        }

        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, level, classLoadout);
        int playerXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);

        // Logs every non-creative request at info level, with class XP and global profile XP side
        // by side.
        MercFrontCore.LOGGER.info("Direct XP check: player={}, class={}, level={}, minimumXp={}, classXp={}, globalXp={}, loadoutPresent={}",
                player.getScoreboardName(), matchClass, level, minimumXp, playerXp, profile.getExp(), classLoadout != null);

        // A minimum of zero or less means no requirement. With a minimum of 500, a player at 320
        // is refused, while a player at exactly 500 passes because the comparison is strict.
        if (minimumXp > 0 && playerXp < minimumXp) {
            ClassSelectionCompat.clearSelectedClass(game, uuid);
            MutableComponent message = LoadoutXpCompat.createMinimumXpMessage(minimumXp, playerXp);
            st.a(new th(message), player);
            ci.cancel();
        }
    }
}
