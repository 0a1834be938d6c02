package dev.quadelix.mercfrontcore.util;

import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.hM;
import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.nc;
import com.boehmod.blockfront.np;
import com.boehmod.blockfront.pZ;
import com.boehmod.blockfront.qs;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The XP a loadout needs and the XP a player has for it. A player may take a loadout when the
 * player's XP reaches its minimum; a minimum of 0 means the loadout is open to everyone.
 */
public final class LoadoutXpCompat {
    private LoadoutXpCompat() {
    }

    /**
     * The loadout's own minimum XP, 0 when there is no loadout or it needs none. The game, team,
     * class and level say where the loadout was found; they do not change its minimum.
     */
    public static int resolveMinimumXp(mV<?, ?, ?> game, nc team, qs matchClass, int classLevel, np loadout) {
        return loadout == null ? 0 : Math.max(0, loadout.aJ());
    }

    /** The player's total XP, the same for every class; a missing profile counts as 0. */
    public static int getEffectiveXp(hM profile, qs matchClass) {
        return profile == null ? 0 : Math.max(0, profile.getExp());
    }

    /** The same for the profile and class under the game-mode mod's other set of names. */
    public static int getEffectiveXp(hJ profile, pZ matchClass) {
        return profile == null ? 0 : Math.max(0, profile.getExp());
    }

    public static MutableComponent createMinimumXpMessage(int minimumXp, int currentXp) {
        return Component.literal("This loadout needs " + minimumXp + " XP; you have " + currentXp + " XP.")
                .withStyle(ChatFormatting.RED);
    }
}
