/*
 * Exercises the add-on side on the shared test host: add-ons are registered by id, and the test
 * add-on mod's JSON cosmetics are read into the skin, pattern and kill-card-frame lookups. Frames,
 * skins and name tags are synced to the client and changed through the client APIs, and a
 * composited gun texture is built for a patterned stack. The host is process-wide, so grants and
 * registrations made here stay for later tests.
 */
package dev.quadelix.mercfrontcore.addon;

import static dev.quadelix.mercfrontcore.StandInHostFixture.THOMPSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.tQ;
import com.mojang.blaze3d.platform.NativeImage;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.api.FrontCoreCosmeticsClientApi;
import dev.quadelix.mercfrontcore.client.api.FrontCoreGunNameTagsClientApi;
import dev.quadelix.mercfrontcore.client.render.PatternCompositeTextureCache;
import dev.quadelix.mercfrontcore.data.GunNameTagStore;
import dev.quadelix.mercfrontcore.data.KillCardFrameStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;
import dev.quadelix.mercfrontcore.setup.GunPatternIndex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.example.testcosmetics.TestCosmeticsAddon;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** The add-on registries, the JSON provider of the test add-on mod, the client APIs and the patterned gun texture. */
class CosmeticAddonsTest {
    @Test
    void anAddonIdRegistersOnceAndASecondIsRefusedWithAWarning() {
        // The anonymous add-on supplies only an id and a display name; the display name is what
        // the duplicate warning quotes.
        FrontCoreAddon addon = new FrontCoreAddon() {
            public String addonId() {
                return "test_once";
            }

            public String displayName() {
                return "Once";
            }
        };
        // System.out is swapped for a buffer so the warning can be read back, and restored in
        // finally so a failed assertion does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            assertTrue(FrontCoreAddonRegistry.register(addon));
            // The second call with the same id returns false and keeps the first registration.
            assertFalse(FrontCoreAddonRegistry.register(addon));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("FrontCore addon 'test_once' is already registered by 'Once'."), log.toString());
        assertTrue(FrontCoreAddonRegistry.isRegistered("test_once"));
    }

    /** The test add-on mod registered its JSON provider when it loaded; bad entries were skipped. */
    @Test
    void theJsonProvidersCosmeticsAreInTheIndexesAndFrameLookups() throws Exception {
        // Registers bf:thompson in the item registry when absent, so the Item lookups below
        // resolve to the gun the JSON skins name.
        StandInHostFixture.hostWithThompson();
        assertTrue(FrontCoreCosmeticRegistry.isRegistered(TestCosmeticsAddon.ID));
        assertTrue(FrontCoreAddonRegistry.isRegistered(TestCosmeticsAddon.ID));
        Item thompson = BuiltInRegistries.ITEM.get(THOMPSON);

        assertTrue(CustomGunSkinIndex.hasSkin(thompson, "jungle"));
        // no_texture is not indexed, being one of the bad entries that were skipped.
        assertFalse(CustomGunSkinIndex.hasSkin(thompson, "no_texture"));
        assertEquals(Set.of(THOMPSON), FrontCoreCosmeticRegistry.get(TestCosmeticsAddon.ID).customGunSkins().keySet());
        assertEquals(Optional.of(Set.of("camo", "stripes")), GunPatternIndex.getPatternNames(thompson));
        assertTrue(GunPatternIndex.getPatternNames(BuiltInRegistries.ITEM.get(Host.STARTER_ITEM)).orElseThrow().contains("stripes"));
        // STRIPES in capitals still finds the 16 by 16 stripes pattern, so this lookup ignores
        // case.
        assertEquals(new GunPatternIndex.PatternDimensions(16, 16), GunPatternIndex.getPatternDimensions("STRIPES"));
        assertEquals(new GunPatternIndex.PatternDimensions(320, 320), GunPatternIndex.getPatternDimensions("camo"));

        // Only the two valid frames reach the provider's map; their rarity and display name can
        // also be read by frame id alone through the registry.
        assertEquals(Set.of("neon_frame", "squashed_frame"), FrontCoreCosmeticRegistry.get(TestCosmeticsAddon.ID).killCardFrames().keySet());
        assertEquals("DIAMOND", FrontCoreCosmeticRegistry.getKillCardFrameRarity("neon_frame"));
        assertEquals("Neon", FrontCoreCosmeticRegistry.getKillCardFrameDisplayName("neon_frame"));
    }

    /** Sizes below 1 become 1, unreadable ones the default; a missing name is the id made readable. */
    @Test
    void jsonEntriesOutOfRangeAreClampedOrDefaulted() {
        FrontCoreCosmeticProvider.KillCardFrameEntry squashed = FrontCoreCosmeticRegistry.getKillCardFrame("squashed_frame");
        // Worked case: squashed_frame has its first size raised to 1 and keeps 64 as its second,
        // and its display name Squashed Frame comes from the id.
        assertEquals(new FrontCoreCosmeticProvider.KillCardFrameEntry(
                ResourceLocation.parse("testcosmetics:textures/frame/squashed.png"), 1, 64, "COAL", "Squashed Frame"), squashed);
        // Entries that could not be read give null, not a default entry.
        assertNull(FrontCoreCosmeticRegistry.getKillCardFrame("no_texture_frame"));
        assertNull(FrontCoreCosmeticRegistry.getKillCardFrame("string_frame"));
    }

    @Test
    void framesApiListsOwnedFramesAndSelectsOne() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        // Grants neon_frame on the server, equips default, then sends the full frame state;
        // runTasks lets the client handle the packet before the API reads it.
        KillCardFrameStore.getInstance().grantPlayerFrame(dev.getUUID(), "neon_frame");
        KillCardFrameStore.getInstance().setEquippedFrame(dev.getUUID(), "default");
        PacketDistributor.sendToPlayer(dev, KillCardFrameStore.getInstance().toPacket(dev.getUUID()));
        host.minecraft().runTasks();
        assertTrue(FrontCoreCosmeticsClientApi.getOwnedKillCardFrames().contains("neon_frame"));

        // Selecting goes through the client API and needs another runTasks before the new
        // selection is visible.
        FrontCoreCosmeticsClientApi.selectKillCardFrame("neon_frame");
        host.minecraft().runTasks();
        assertEquals("neon_frame", FrontCoreCosmeticsClientApi.getSelectedKillCardFrame());
        assertEquals(new FrontCoreCosmeticsClientApi.KillCardFrameView("testcosmetics:textures/frame/neon.png", 96, 48, "DIAMOND", "Neon"),
                FrontCoreCosmeticsClientApi.getKillCardFrame("neon_frame"));
    }

    @Test
    void nameTagsApiListsGunsByNameGivesTheRarityColourAndRenames() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        // Skins are granted under the item ids as strings, and one name tag is granted, before the
        // skin state is synced to the client.
        PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), THOMPSON.toString(), "jungle");
        PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), Host.STARTER_ITEM.toString(), "winter");
        GunNameTagStore.getInstance().grant(dev.getUUID(), 1);
        PacketDistributor.sendToPlayer(dev, PlayerGunSkinStore.getInstance().toPacket(dev.getUUID()));
        host.minecraft().runTasks();

        var names = FrontCoreGunNameTagsClientApi.getRenameableGuns().stream().map(FrontCoreGunNameTagsClientApi.GunRenameView::displayName).toList();
        // The renameable guns come sorted by display name ignoring case; comparing with a sorted
        // copy checks that without fixing the whole list.
        assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names);
        assertTrue(names.containsAll(Set.of("m1_garand", "thompson")));
        assertEquals(0xFFD86CCD, FrontCoreGunNameTagsClientApi.getPreviewColor(Host.STARTER_ITEM.toString(), "winter"));
        assertEquals(0xFFE84558, FrontCoreGunNameTagsClientApi.getPreviewColor(THOMPSON.toString(), "jungle"));
        // The default skin gets 0xFFFFFFFF, while the two granted skins get their own colours.
        assertEquals(0xFFFFFFFF, FrontCoreGunNameTagsClientApi.getPreviewColor(THOMPSON.toString(), "default"));

        assertTrue(FrontCoreGunNameTagsClientApi.applyNameTag(THOMPSON.toString(), "Chicago"));
        host.minecraft().runTasks();
        // applyNameTag returns true here; after the tasks run, the server store holds Chicago as
        // the custom name of the thompson entry.
        assertEquals("Chicago", PlayerGunSkinStore.getInstance().getPlayerSkins(dev.getUUID()).get(THOMPSON.toString()).customName());
    }

    /**
     * The pattern's 2x2 PNG (red, blue / blue, red) under the blank (opaque white) placeholders of
     * the host's gun and template art: the template covers the pattern as much as the mint says.
     */
    @Test
    void aPatternedStackGetsACachedCompositeTextureAndAPlainStackNone() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(THOMPSON));
        // A stack with nothing set under tQ.Q, tQ.T and tQ.P gets no texture.
        assertEquals(Optional.empty(), PatternCompositeTextureCache.getTexture(stack));
        stack.set(tQ.Q, true);
        stack.set(tQ.T, "stripes");
        stack.set(tQ.P, 0.0);

        ResourceLocation texture = PatternCompositeTextureCache.getTexture(stack).orElseThrow();
        // A copy of the stack maps to the same texture id, so the cache works from the stack's
        // values rather than the stack object.
        assertEquals(Optional.of(texture), PatternCompositeTextureCache.getTexture(stack.copy()));
        NativeImage image = host.minecraft().getTextureManager().getTexture(texture).getPixels();
        // Worked case: stripes is 16 by 16, so each cell of the 2x2 PNG spans 8 pixels; x 0 lies
        // in the red cell and x 15 in the blue one of the top row.
        assertEquals(16, image.getWidth());
        assertEquals(0xFFFF0000, image.getPixelRGBA(0, 0));
        assertEquals(0xFF0000FF, image.getPixelRGBA(15, 0));

        stack.set(tQ.P, 0.5);
        ResourceLocation halfMint = PatternCompositeTextureCache.getTexture(stack).orElseThrow();
        assertFalse(halfMint.equals(texture));
        // With 0.5 under tQ.P, the white template covers half of the red: red stays 0xFF while
        // green and blue rise from 0 to 0x80, giving 0xFFFF8080, and the texture id differs from
        // the one for 0.0.
        assertEquals(0xFFFF8080, host.minecraft().getTextureManager().getTexture(halfMint).getPixels().getPixelRGBA(0, 0));
    }
}
