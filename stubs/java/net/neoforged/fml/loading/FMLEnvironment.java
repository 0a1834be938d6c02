/* Stand-in for NeoForge (stubs/, not part of the mod): only the members the mod calls. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in runs a physical client with an integrated server. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
