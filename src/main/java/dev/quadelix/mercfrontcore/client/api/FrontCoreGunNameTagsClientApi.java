/*
 * Client-facing helpers for renaming owned guns with name tags. Gun state and the tag count live
 * in the shared AddonClientData singleton. getRenameableGuns turns that map into sorted view
 * records. applyNameTag checks the tag budget, sends the rename to the server and then updates the
 * local map and count to match. getPreviewColor maps the rarity of a gun's selected skin from
 * GunSkinIndex to an ARGB color.
 */
package dev.quadelix.mercfrontcore.client.api;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.net.packet.ApplyPlayerGunNameTagPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.setup.GunSkinIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FrontCoreGunNameTagsClientApi {
    private FrontCoreGunNameTagsClientApi() {
    }

    public static int getAvailableNameTags() {
        return AddonClientData.getInstance().getAvailableGunNameTags();
    }

    public static List<GunRenameView> getRenameableGuns() {
        List<GunRenameView> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, PlayerGunSkinStatePacket.GunSkinState> entry : AddonClientData.getInstance().getOwnedGunSkins().entrySet()) {
            Item item = BuiltInRegistries.ITEM.get(entry.getKey());
            // Falls back to the raw id string when no item resolves (the registry then gives air).
            String displayName = item == null || item == Items.AIR ? entry.getKey().toString() : item.getDescription().getString();
            out.add(new GunRenameView(
                entry.getKey().toString(),
                displayName,
                entry.getValue().selectedSkin(),
                entry.getValue().customName()
            ));
        }
        // Sorting ignores case, so "ak" and "AK" sort together; entries with equal display names
        // keep their map iteration order because List.sort is stable.
        out.sort(Comparator.comparing(GunRenameView::displayName, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    public static String normalizeCustomName(String customName) {
        return PlayerGunSkinStore.normalizeCustomName(customName);
    }

    /**
     * Returns false without sending anything when the id does not parse or the gun is not in the
     * owned map.
     */
    public static boolean applyNameTag(String gunId, String customName) {
        ResourceLocation id = ResourceLocation.tryParse(gunId);
        if (id == null) {
            return false;
        }

        AddonClientData clientData = AddonClientData.getInstance();
        PlayerGunSkinStatePacket.GunSkinState current = clientData.getOwnedGunSkins().get(id);
        if (current == null) {
            return false;
        }

        String normalized = normalizeCustomName(customName);
        // A tag is spent only when the new name is non-blank and differs from the current one.
        // Renaming "Rifle" to "Scout" returns false with 0 tags, and with 2 tags it sends and
        // leaves 1. Clearing the name or reapplying "Rifle" costs nothing.
        boolean consumesNameTag = !normalized.isBlank() && !normalized.equals(current.customName());
        if (consumesNameTag && clientData.getAvailableGunNameTags() <= 0) {
            return false;
        }

        // The local record is replaced right after sending, keeping the skin data and swapping in
        // the new name, so the client shows the change without waiting for a server reply.
        PacketDistributor.sendToServer(new ApplyPlayerGunNameTagPacket(id, normalized));
        clientData.getOwnedGunSkins().put(id, new PlayerGunSkinStatePacket.GunSkinState(
            current.selectedSkin(),
            current.ownedSkins(),
            normalized
        ));
        if (consumesNameTag) {
            clientData.setAvailableGunNameTags(clientData.getAvailableGunNameTags() - 1);
        }
        return true;
    }

    public static int getPreviewColor(String gunId, String selectedSkin) {
        ResourceLocation id = ResourceLocation.tryParse(gunId);
        if (id == null) {
            return 0xFFFFFFFF;
        }

        Item item = BuiltInRegistries.ITEM.get(id);
        // Unparsable ids, a null item, and blank or "default" skins all fall back to white
        // (0xFFFFFFFF); so does a skin with no rarity in GunSkinIndex.
        if (item == null || selectedSkin == null || selectedSkin.isBlank() || "default".equalsIgnoreCase(selectedSkin)) {
            return 0xFFFFFFFF;
        }

        return GunSkinIndex.getSkinRarity(item, selectedSkin)
            .map(FrontCoreGunNameTagsClientApi::rarityColor)
            .orElse(0xFFFFFFFF);
    }

    private static int rarityColor(String rarity) {
        // Rarity names match case-insensitively through an upper-cased root-locale copy; any
        // unlisted rarity gets the fallback color.
        return switch (rarity.toUpperCase(Locale.ROOT)) {
            case "IRON" -> 0xFF3C94F2;
            case "LAPIS" -> 0xFF5F51CC;
            case "GOLD" -> 0xFFD86CCD;
            case "DIAMOND" -> 0xFFE84558;
            case "OBSIDIAN" -> 0xFFFFC438;
            default -> 0xFF7AAACC;
        };
    }

    public record GunRenameView(String gunId, String displayName, String selectedSkin, String customName) {
    }
}
