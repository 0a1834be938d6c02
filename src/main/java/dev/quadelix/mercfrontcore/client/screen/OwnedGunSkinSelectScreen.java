package dev.quadelix.mercfrontcore.client.screen;

import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.Locale;

import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;

/**
 * The skin picker for one owned gun. So far it holds only the skin style that the gun lists and
 * the trade window share; the picker screen itself is not written yet.
 */
public final class OwnedGunSkinSelectScreen {

    private OwnedGunSkinSelectScreen() {
    }

    /**
     * A skin's name is coloured by its rarity, as in the gun's own name. No gun, a blank or
     * "default" skin, and a skin the gun does not list are white.
     */
    static Style getSkinStyle(Item item, String skin) {
        if (item == null || skin == null || skin.isBlank() || "default".equalsIgnoreCase(skin)) {
            return Style.EMPTY.withColor(0xFFFFFFFF);
        }
        return Style.EMPTY.withColor(GunSkinIndex.getSkinRarity(item, skin)
                .map(OwnedGunSkinSelectScreen::rarityColor)
                .orElse(0xFFFFFFFF));
    }

    /**
     * The same colours as the gun's name and the name-tag preview. Matching ignores case, and an
     * unknown rarity gets the last colour.
     */
    private static int rarityColor(String rarity) {
        return switch (rarity.toUpperCase(Locale.ROOT)) {
            case "IRON" -> 0xFF3C94F2;
            case "LAPIS" -> 0xFF5F51CC;
            case "GOLD" -> 0xFFD86CCD;
            case "DIAMOND" -> 0xFFE84558;
            case "OBSIDIAN" -> 0xFFFFC438;
            default -> 0xFF7AAACC;
        };
    }
}
