/*
 * Enforces class rank and minimum XP rules whenever BlockFront hands a loadout to a player, and
 * re-applies stored gun skins afterwards. Three HEAD hooks can cancel a grant. The giveLoadout
 * hook checks the incoming loadout object by finding which class and level it belongs to, while
 * method_2950 and method_2945 check the class and level already stored in the game's per-player
 * data. Both checks share one rule: when the rank or XP test fails, the player's stored selection
 * is cleared, a message is sent through nf.c, and the grant is cancelled. A TAIL hook on
 * giveLoadout re-applies the stored gun skins.
 */
package dev.quadelix.mercfrontcore.mixin;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.nf;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.qK;
import com.boehmod.blockfront.qs;
import com.boehmod.blockfront.uH;
import com.boehmod.blockfront.un;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;
import dev.quadelix.mercfrontcore.util.ClassSelectionCompat;
import dev.quadelix.mercfrontcore.util.LoadoutXpCompat;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.boehmod.blockfront.util.BFUtils")
public abstract class BFUtilsLoadoutSkinMixin {

    /**
     * cancellable = true lets ci.cancel() skip the grant entirely, and a cancelled call never
     * reaches the TAIL hook below, so skins are not re-applied either.
     */
    @Inject(
            method = "giveLoadout(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Lcom/boehmod/blockfront/common/match/Loadout;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void mercfrontcore$guardLoadoutGrant(ServerLevel world, ServerPlayer player, np loadout, CallbackInfo ci) {
        // The checks need the manager to be un and a player not in creative mode, in a game with a
        // team, as the outer layers exempt creative players. Otherwise the grant proceeds unchecked.
        ip<?, ?, ?> rawManager = a.a() != null ? a.a().a() : null;
        if (rawManager instanceof un manager && !player.isCreative()) {
            mV<?, ?, ?> game = manager.a(player.getUUID());
            if (game != null) {
                nc team = game.b().a(player.getUUID());
                if (team != null) {
                    // The incoming loadout is checked first. Only when it passes, or cannot be
                    // matched to a class and level, is the stored selection checked as well.
                    if (mercfrontcore$blockInvalidIncomingLoadout(player, game, team, loadout)) {
                        ci.cancel();
                        return;
                    }

                    // This branch is reached only when the incoming loadout passed its own check
                    // but the stored class and level still fail, which is why only this case is
                    // logged.
                    if (mercfrontcore$clearInvalidSelectedClass(player, game, team)) {
                        MercFrontCore.LOGGER.info(
                                "Blocked giveLoadout for {} because the selected class/loadout is still invalid",
                                player.getScoreboardName()
                        );
                        ci.cancel();
                        return;
                    }
                }
            }
        }

        // Everything from here on only logs. A grant with a positive minimum XP is reported
        // together with its caller and is never cancelled at this point.
        if (loadout == null) {
            return;
        }

        int minimumXp = loadout.aJ();
        if (minimumXp <= 0) {
            return;
        }

        // Index 3 skips getStackTrace, this handler and giveLoadout itself, which leaves the code
        // that called giveLoadout. A stack of three frames or fewer logs "unknown".
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String caller = stack.length > 3 ? stack[3].toString() : "unknown";
        MercFrontCore.LOGGER.info(
                "Granting loadout to {} with minimumXp={} caller={}",
                player.getScoreboardName(),
                minimumXp,
                caller
        );
    }

    @Inject(
            method = "method_2950(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Lcom/boehmod/blockfront/game/AbstractGame;Lcom/boehmod/blockfront/game/GameTeam;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void mercfrontcore$blockLockedRespawnLoadout(ServerLevel world, ServerPlayer player, mV<?, ?, ?> game, nc team, CallbackInfo ci) {
        // This method receives no loadout object, so only the stored selection can be checked.
        if (mercfrontcore$clearInvalidSelectedClass(player, game, team)) {
            ci.cancel();
        }
    }

    @Inject(
            method = "method_2945(Lnet/minecraft/server/level/ServerLevel;Lcom/boehmod/blockfront/game/AbstractGame;Ljava/util/UUID;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void mercfrontcore$blockLockedRestoreLoadout(ServerLevel world, mV<?, ?, ?> game, UUID playerUuid, CallbackInfo ci) {
        // When no ServerPlayer comes back for the UUID, or the player has no team below, the
        // restore runs without any check.
        ServerPlayer player = nf.a(playerUuid);
        if (player == null) {
            return;
        }

        nc team = game.b().a(playerUuid);
        if (team == null) {
            return;
        }

        if (mercfrontcore$clearInvalidSelectedClass(player, game, team)) {
            ci.cancel();
        }
    }

    @Inject(
            method = "giveLoadout(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;Lcom/boehmod/blockfront/common/match/Loadout;)V",
            at = @At("TAIL"),
            require = 0,
            remap = false
    )
    private static void mercfrontcore$reapplySelectedGunSkins(ServerLevel world, ServerPlayer player, np loadout, CallbackInfo ci) {
        // Runs only after giveLoadout completes without being cancelled, and hands the player to
        // PlayerGunSkinStore to re-apply the skins stored for them.
        PlayerGunSkinStore.getInstance().applyToPlayer(player);
    }

    /**
     * Returns true, after clearing the stored selection and messaging the player, when the class
     * and level stored for the player fail the rank or XP test. Returns false when the manager or
     * data handler has another type, when nothing valid is stored, or when both tests pass.
     */
    private static boolean mercfrontcore$clearInvalidSelectedClass(ServerPlayer player, mV<?, ?, ?> game, nc team) {
        ip<?, ?, ?> rawManager = a.a() != null ? a.a().a() : null;
        if (!(rawManager instanceof un manager)) {
            return false;
        }

        if (!((Object) manager.a() instanceof uH dataHandler)) {
            return false;
        }

        // -1 is the fallback for absent keys, so a player with no selection fails the range check
        // and is let through. An ordinal at or past qs.values().length is also ignored instead of
        // throwing.
        int classOrdinal = game.a(player.getUUID()).getInteger(qK.k.getKey(), -1);
        int classLevel = game.a(player.getUUID()).getInteger(qK.l.getKey(), -1);
        if (classOrdinal < 0 || classLevel < 0 || classOrdinal >= qs.values().length) {
            return false;
        }

        qs matchClass = qs.values()[classOrdinal];
        hM profile = dataHandler.a(player);

        // The rank test comes first. On failure all three stored values are reset to -1, and the
        // required rank's title is shown in gray inside a red message.
        if (!ClassRankCompat.canUseClass(profile, matchClass)) {
            game.a(player.getUUID()).setInteger(qK.k.getKey(), -1);
            game.a(player.getUUID()).setInteger(qK.l.getKey(), -1);
            game.a(player.getUUID()).setInteger(qK.m.getKey(), -1);
            nf.c(
                    player,
                    Component.translatable(
                            "bf.message.gamemode.class.error.rank",
                            Component.literal(ClassRankCompat.getRequiredRank(matchClass).getTitle()).withStyle(ChatFormatting.GRAY)
                    ).withStyle(ChatFormatting.RED)
            );
            return true;
        }

        // The loadout for the stored class and level supplies the minimum XP, and a result of 0 or
        // less means there is no requirement. Example: a minimum of 500 with an effective XP of
        // 320 blocks the grant and reports both numbers, while an effective XP of 500 passes.
        np loadout = nf.a(game, team, matchClass, classLevel);
        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, matchClass, classLevel, loadout);
        if (minimumXp <= 0) {
            return false;
        }

        int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, matchClass);
        if (effectiveXp >= minimumXp) {
            return false;
        }

        // This is the same reset as for a failed rank test, so a later call reads -1 and lets the
        // player through until a class is chosen again.
        game.a(player.getUUID()).setInteger(qK.k.getKey(), -1);
        game.a(player.getUUID()).setInteger(qK.l.getKey(), -1);
        game.a(player.getUUID()).setInteger(qK.m.getKey(), -1);
        nf.c(player, LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp));
        return true;
    }

    /**
     * Applies the same rank and XP tests to the loadout object about to be granted. Its class and
     * level are found by searching the team's loadouts, and the selection is cleared through
     * ClassSelectionCompat instead of by writing the keys directly. Returns false when the loadout
     * is null or has no match.
     */
    private static boolean mercfrontcore$blockInvalidIncomingLoadout(ServerPlayer player, mV<?, ?, ?> game, nc team, np incomingLoadout) {
        if (incomingLoadout == null) {
            return false;
        }

        ip<?, ?, ?> rawManager = a.a() != null ? a.a().a() : null;
        if (!(rawManager instanceof un manager)) {
            return false;
        }

        if (!((Object) manager.a() instanceof uH dataHandler)) {
            return false;
        }

        ResolvedLoadout resolved = mercfrontcore$resolveLoadout(team, game, incomingLoadout);
        if (resolved == null) {
            return false;
        }

        hM profile = dataHandler.a(player);
        if (!ClassRankCompat.canUseClass(profile, resolved.matchClass())) {
            ClassSelectionCompat.clearSelectedClass(game, player.getUUID());
            nf.c(
                    player,
                    Component.translatable(
                            "bf.message.gamemode.class.error.rank",
                            Component.literal(ClassRankCompat.getRequiredRank(resolved.matchClass()).getTitle()).withStyle(ChatFormatting.GRAY)
                    ).withStyle(ChatFormatting.RED)
            );
            return true;
        }

        int minimumXp = LoadoutXpCompat.resolveMinimumXp(game, team, resolved.matchClass(), resolved.classLevel(), incomingLoadout);
        if (minimumXp <= 0) {
            return false;
        }

        int effectiveXp = LoadoutXpCompat.getEffectiveXp(profile, resolved.matchClass());
        if (effectiveXp >= minimumXp) {
            return false;
        }

        ClassSelectionCompat.clearSelectedClass(game, player.getUUID());
        nf.c(player, LoadoutXpCompat.createMinimumXpMessage(minimumXp, effectiveXp));
        return true;
    }

    /**
     * Searches every class at levels 0 to 15 for the entry that is this exact object, compared
     * with == rather than equals. A null entry ends the search for that class, so levels after a
     * gap are never reached. Returns null when no entry from team.a(game) is this object.
     */
    private static ResolvedLoadout mercfrontcore$resolveLoadout(nc team, mV<?, ?, ?> game, np incomingLoadout) {
        for (qs matchClass : qs.values()) {
            for (int classLevel = 0; classLevel < 16; classLevel++) {
                np candidate = team.a(game).a(matchClass, classLevel);
                if (candidate == null) {
                    break;
                }
                if (candidate == incomingLoadout) {
                    return new ResolvedLoadout(matchClass, classLevel);
                }
            }
        }
        return null;
    }

    /**
     * Carries the class and level found for a loadout, so both tests can use them.
     */
    private record ResolvedLoadout(qs matchClass, int classLevel) {
    }
}
