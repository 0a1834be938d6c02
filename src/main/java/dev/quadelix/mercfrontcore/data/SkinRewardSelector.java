package dev.quadelix.mercfrontcore.data;

import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * The gun skins that can be handed out as rewards.
 */
public final class SkinRewardSelector {
    private SkinRewardSelector() {
    }

    /**
     * Every skin the gun has, add-on skins first, then the game-mode mod's own. "default" (in any
     * case) is the gun without a skin and is never a reward. Names are kept exactly as listed.
     */
    public static Collection<String> getSelectableGunSkins(ResourceLocation gunId) {
        Set<String> skins = new LinkedHashSet<>(CustomGunSkinIndex.getSkinNames(gunId));
        skins.addAll(GunSkinIndex.getSkinNames(gunId));
        skins.removeIf(skin -> "default".equalsIgnoreCase(skin));
        return List.copyOf(skins);
    }
}
