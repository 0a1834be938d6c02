package org.example.testcosmetics;

import dev.quadelix.mercfrontcore.addon.FrontCoreCosmeticRegistry;
import dev.quadelix.mercfrontcore.addon.JsonFrontCoreCosmeticProvider;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * A test add-on mod (META-INF/neoforge.mods.toml of the test class path, loaded after the mod), in a
 * package of its own as another mod's add-on would be: it registers the cosmetics of its JSON files when it is constructed, before the indexes are built.
 */
@Mod(TestCosmeticsAddon.ID)
public final class TestCosmeticsAddon {
    public static final String ID = "testcosmetics";

    public TestCosmeticsAddon(IEventBus modBus) {
        FrontCoreCosmeticRegistry.register(new JsonFrontCoreCosmeticProvider(ID, "Test Cosmetics", "1.0.0", TestCosmeticsAddon.class,
                "testcosmetics/custom_gun_skins.json", "/testcosmetics/gun_patterns.json", "testcosmetics/kill_card_frames.json"));
    }
}
