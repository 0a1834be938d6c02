/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file of a resource pack; each open gives a new stream. */
public class Resource {
    private final IoSupplier opener;

    public Resource(IoSupplier opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.get();
    }

    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
