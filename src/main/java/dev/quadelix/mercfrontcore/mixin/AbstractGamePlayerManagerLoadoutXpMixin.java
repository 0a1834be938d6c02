/*
 * Enforces class rank and loadout minimum XP inside AbstractGamePlayerManager at four points. At
 * the start of changePlayerClass it forces a false return. At the return of
 * checkClassChangeIsValid it supplies an error when the original gave none. Inside
 * changePlayerClass, the loadout grant call and the success notice call are redirected and go
 * ahead only when resolveLockMessage finds no lock, so a change that gets past the head check
 * still ends without the loadout. Creative players are exempt everywhere. The shadowed game and
 * playerData fields supply the game instance and the profile lookup shared by all handlers.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.common.player.c;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.nf;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.st;
import com.boehmod.blockfront.th;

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
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.boehmod.blockfront.game.AbstractGamePlayerManager")
public abstract class AbstractGamePlayerManagerLoadoutXpMixin<G extends mV<G, ?, ?>> {
    /**
     * Shadow of the target's final game field. It is used for team loadout lookups, XP resolution
     * and clearing a player's selection.
     */
    @Shadow
    @Final
    protected G game;

    /**
     * Shadow of the target's player data field. Its a(player) call yields the hM profile that
     * feeds both the rank and the XP checks.
     */
    @Shadow
    @Final
    private c<?> playerData;

    @Inject(
        method = "changePlayerClass(Lcom/boehmod/blockfront/common/BFAbstractManager;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Lcom/boehmod/blockfront/common/match/MatchClass;I)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0)
    private void mercfrontcore$blockLockedLoadoutSelection(@NotNull ip<?, ?, ?> gameManager,
                                                           @NotNull ServerLevel serverLevel,
                                                           @NotNull ServerPlayer player,
                                                           @NotNull UUID uuid,
                                                           @NotNull qs matchClass,
                                                           int classLevel,
                                                           CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a value lets the original method run normally.
        if (player.isCreative()) {
            return;
        }

        // The manager is cast through Object to the accessor interface, which Mixin applies to the
        // same target class at runtime.
        nc team = ((AbstractGamePlayerManagerAccessor) (Object) this).mercfrontcore$getPlayerTeam(uuid);
        if (team == null) {
            return;
        }

        hM profile = playerData.a(player);
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            ClassSelectionCompat.clearSelectedClass(game, uuid);
            MutableComponent rankError = Component.translatable(
                    "bf.message.gamemode.class.error.rank",
                    Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle()).withStyle(ChatFormatting.GRAY)
            ).withStyle(ChatFormatting.RED);
            st.a(new th(rankError), player);
            // Setting a return value on the cancellable callback also cancels, so
            // changePlayerClass returns false immediately.
            cir.setReturnValue(false);
            return;
        }

        np classLoadout = team.a(game).a(matchClass, classLevel);
        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, classLevel, classLoadout);

        // Unlike the AbstractGame guard, a missing loadout here skips the XP check entirely, as
        // does a requirement of zero or less.
        if (classLoadout == null || minimumXp <= 0) {
            return;
        }

        int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
        // Equal XP passes. For example, a requirement of 1000 is met by an effective XP of 1000.
        if (effectiveXp >= minimumXp) {
            return;
        }

        ClassSelectionCompat.clearSelectedClass(game, uuid);

        MutableComponent message = LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp);
        st.a(new th(message), player);
        cir.setReturnValue(false);
    }

    /**
     * Runs when checkClassChangeIsValid returns. A non-null result is treated as a rejection
     * message, and null as acceptance, which this hook may replace with its own error.
     */
    @Inject(
        method = "checkClassChangeIsValid(Lcom/boehmod/blockfront/common/BFAbstractManager;Ljava/util/UUID;Lnet/minecraft/server/level/ServerPlayer;Lcom/boehmod/blockfront/game/GameTeam;Lcom/boehmod/blockfront/common/match/MatchClass;Lcom/boehmod/blockfront/common/match/Loadout;)Lnet/minecraft/network/chat/MutableComponent;",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        require = 0)
    private void mercfrontcore$enforceLoadoutMinimumXp(@NotNull ip<?, ?, ?> gameManager,
                                                       @NotNull UUID uuid,
                                                       @NotNull ServerPlayer player,
                                                       @NotNull nc team,
                                                       @NotNull qs matchClass,
                                                       @NotNull np loadout,
                                                       CallbackInfoReturnable<MutableComponent> cir) {
        // Keeps any error the original already produced instead of overwriting it.
        if (cir.getReturnValue() != null) {
            return;
        }

        if (player.isCreative()) {
            return;
        }

        hM profile = playerData.a(player);
        // Unlike the head hook, nothing is cleared or sent here; the error is handed back to the
        // caller as the return value.
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            MutableComponent rankError = Component.translatable(
                    "bf.message.gamemode.class.error.rank",
                    Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle()).withStyle(ChatFormatting.GRAY)
            ).withStyle(ChatFormatting.RED);
            cir.setReturnValue(rankError);
            return;
        }

        // The class level is passed as 0 because this method receives no level, only the loadout
        // itself.
        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, 0, loadout);
        if (minimumXp <= 0) {
            return;
        }

        int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
        if (effectiveXp >= minimumXp) {
            return;
        }

        cir.setReturnValue(LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp));
    }

    /**
     * Replaces the BFUtils.giveLoadout call inside changePlayerClass. The handler receives that
     * call's three arguments followed by changePlayerClass's own parameters. It must call nf.a
     * itself, so any path that returns early leaves the player without the loadout.
     */
    @Redirect(
        method = "changePlayerClass(Lcom/boehmod/blockfront/common/BFAbstractManager;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Lcom/boehmod/blockfront/common/match/MatchClass;I)Z",
        at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/util/BFUtils;giveLoadout(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Lcom/boehmod/blockfront/common/match/Loadout;)V"),
        require = 0,
        remap = false)
    private void mercfrontcore$guardServerLoadoutGrant(ServerLevel serverLevel,
                                                       ServerPlayer player,
                                                       np loadout,
                                                       @NotNull ip<?, ?, ?> gameManager,
                                                       @NotNull ServerLevel redirectedServerLevel,
                                                       @NotNull ServerPlayer redirectedPlayer,
                                                       @NotNull UUID uuid,
                                                       @NotNull qs matchClass,
                                                       int classLevel) {
        // Creative players get the call forwarded unchanged.
        if (player.isCreative()) {
            nf.a(serverLevel, player, loadout);
            return;
        }

        nc team = ((AbstractGamePlayerManagerAccessor) (Object) this).mercfrontcore$getPlayerTeam(uuid);
        // With no team, the loadout is withheld and the selection cleared, but no message is sent.
        if (team == null) {
            ClassSelectionCompat.clearSelectedClass(game, uuid);
            return;
        }

        hM profile = this.playerData.a(player);
        MutableComponent lockMessage = mercfrontcore$resolveLockMessage(team, player, matchClass, classLevel, profile);
        if (lockMessage != null) {
            ClassSelectionCompat.clearSelectedClass(game, uuid);
            st.a(new th(lockMessage), player);
            return;
        }

        // Forwarded only when resolveLockMessage returned null.
        nf.a(serverLevel, player, loadout);
    }

    /**
     * Replaces the BFUtils.sendNoticeMessage call in changePlayerClass. The original notice goes
     * through via nf.c only when the class is not locked; otherwise the lock message is sent in
     * its place.
     */
    @Redirect(
        method = "changePlayerClass(Lcom/boehmod/blockfront/common/BFAbstractManager;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Ljava/util/UUID;Lcom/boehmod/blockfront/common/match/MatchClass;I)Z",
        at = @At(value = "INVOKE", target = "Lcom/boehmod/blockfront/util/BFUtils;sendNoticeMessage(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/network/chat/Component;)V"),
        require = 0,
        remap = false)
    private void mercfrontcore$guardSuccessNotice(ServerPlayer player,
                                                  Component message,
                                                  @NotNull ip<?, ?, ?> gameManager,
                                                  @NotNull ServerLevel serverLevel,
                                                  @NotNull ServerPlayer redirectedPlayer,
                                                  @NotNull UUID uuid,
                                                  @NotNull qs matchClass,
                                                  int classLevel) {
        if (player.isCreative()) {
            nf.c(player, message);
            return;
        }

        nc team = ((AbstractGamePlayerManagerAccessor) (Object) this).mercfrontcore$getPlayerTeam(uuid);
        // With no team the notice is still sent, unlike the grant redirect, which withholds the
        // loadout in that case.
        if (team == null) {
            nf.c(player, message);
            return;
        }

        hM profile = this.playerData.a(player);
        MutableComponent lockMessage = mercfrontcore$resolveLockMessage(team, player, matchClass, classLevel, profile);
        if (lockMessage == null) {
            nf.c(player, message);
            return;
        }

        // The original notice is dropped here; the player sees only the lock message.
        ClassSelectionCompat.clearSelectedClass(game, uuid);
        st.a(new th(lockMessage), player);
    }

    /**
     * Returns null when the class is usable, otherwise the message to show. The rank check comes
     * first and yields a red error with the required rank title in gray; failing that, an XP
     * shortfall yields the minimum XP message. A null loadout is not short-circuited here, so
     * resolveMinimumXp alone decides the requirement.
     */
    private MutableComponent mercfrontcore$resolveLockMessage(nc team,
                                                              ServerPlayer player,
                                                              qs matchClass,
                                                              int classLevel,
                                                              hM profile) {
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            return Component.translatable(
                    "bf.message.gamemode.class.error.rank",
                    Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle()).withStyle(ChatFormatting.GRAY)
            ).withStyle(ChatFormatting.RED);
        }

        np loadout = team.a(game).a(matchClass, classLevel);
        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, classLevel, loadout);
        // A requirement of zero or less means no lock.
        if (minimumXp <= 0) {
            return null;
        }

        int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
        if (effectiveXp >= minimumXp) {
            return null;
        }

        return LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp);
    }
}
