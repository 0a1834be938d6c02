/*
 * Checks the per-player gun skin store in three ways: saving and reloading its JSON file, refusing
 * selection of skins the player does not own, and writing a renamed gun's name onto the matching
 * stack in a player's inventory. getInstance returns one shared store, so each test uses a fresh
 * random player UUID and does not meet entries left by other tests.
 */
package dev.quadelix.mercfrontcore.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerGunSkinStoreTest {
    /**
     * The gun id in namespace:path form serves as the store key, and the last test also parses it
     * as a registry id.
     */
    private static final String GUN = "bf:test_rifle";

    @TempDir
    Path runDir;

    @Test
    void savedSkinsNamesAndSelectionSurviveALoad() throws Exception {
        MinecraftServer server = new MinecraftServer(runDir);
        PlayerGunSkinStore store = PlayerGunSkinStore.getInstance();
        store.load(server);
        UUID player = UUID.randomUUID();
        store.grantPlayerSkin(player, GUN, "Gold");
        store.grantPlayerSkin(player, GUN, "Desert");
        store.selectPlayerSkin(player, GUN, "Gold");
        store.renamePlayerGun(player, GUN, "Old Faithful");
        // save reports success and writes mercfrontcore/player_gun_skins.json under the run
        // directory.
        assertTrue(store.save(server));
        assertTrue(Files.exists(runDir.resolve("mercfrontcore/player_gun_skins.json")));

        // Loading from an empty directory drops the entries held in memory. The values checked
        // afterwards can therefore only come from the file, and reloading it is expected to report
        // 2.
        store.load(new MinecraftServer(Files.createDirectories(runDir.resolve("elsewhere"))));
        assertTrue(store.getPlayerSkins(player).isEmpty());
        assertEquals(2, store.load(server));

        // Owned skins keep the order they were granted in, and both the selection and the custom
        // name survive the round trip.
        assertEquals(new PlayerGunSkinStore.OwnedGunSkins("Gold", List.of("Gold", "Desert"), "Old Faithful"),
                store.getPlayerSkins(player).get(GUN));
    }

    @Test
    void selectingAnUnownedSkinIsRefusedAndDefaultIsAlwaysAllowed() {
        PlayerGunSkinStore store = PlayerGunSkinStore.getInstance();
        UUID player = UUID.randomUUID();
        assertFalse(store.selectPlayerSkin(player, GUN, "Gold"));

        // Granting Desert makes it the selected skin, and the later request for the unowned Gold
        // leaves that selection unchanged.
        store.grantPlayerSkin(player, GUN, "Desert");
        assertFalse(store.selectPlayerSkin(player, GUN, "Gold"));
        assertEquals("Desert", store.getPlayerSkins(player).get(GUN).selectedSkin());

        // "DEFAULT" is accepted without any grant and is stored in lower case.
        assertTrue(store.selectPlayerSkin(player, GUN, "DEFAULT"));
        assertEquals("default", store.getPlayerSkins(player).get(GUN).selectedSkin());
    }

    @Test
    void aRenamedGunInTheInventoryCarriesItsName() {
        ResourceLocation gunId = ResourceLocation.parse(GUN);
        // The item registry is shared across tests, so the gun is registered only when it is not
        // already there.
        if (!BuiltInRegistries.ITEM.containsKey(gunId)) {
            BuiltInRegistries.ITEM.register(gunId, new Item());
        }
        MinecraftServer server = new MinecraftServer(runDir);
        ServerPlayer player = new ServerPlayer(server.overworld(), UUID.randomUUID(), "Renamer", 0);
        ItemStack gun = new ItemStack(BuiltInRegistries.ITEM.get(gunId));
        player.getInventory().setSelected(gun);
        PlayerGunSkinStore store = PlayerGunSkinStore.getInstance();
        store.grantPlayerSkin(player.getUUID(), GUN, "Desert");

        // Spaces at both ends are trimmed and the §6 formatting code is removed, giving "Old
        // Faithful". The rename also uses up a name tag.
        PlayerGunSkinStore.RenameResult result = store.renamePlayerGun(player.getUUID(), GUN, "  Old \u00a76Faithful ");
        assertTrue(result.changed());
        assertTrue(result.consumedNameTag());
        // The first apply updates the held gun. The second finds the name already in place and
        // changes nothing, so it returns 0.
        assertEquals(1, store.applyToPlayer(player));
        assertEquals("Old Faithful", PlayerGunSkinStore.getAppliedCustomName(gun));
        assertEquals(0, store.applyToPlayer(player));
    }
}
