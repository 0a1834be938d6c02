/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.server.packs.resources;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

/**
 * The client's resources: assets/<namespace>/<path> on the class path. The game-mode mod's art
 * (namespace "bf") can't be had here, so a PNG of it that the class path lacks is a blank
 * placeholder: 16x16 opaque white.
 */
public class ResourceManager {
    private static final String HOST_ART_NAMESPACE = "bf";
    private static final byte[] PLACEHOLDER_PNG = placeholderPng();

    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = getClass().getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url != null) {
            return Optional.of(new Resource(url::openStream));
        }
        if (id.getNamespace().equals(HOST_ART_NAMESPACE) && id.getPath().endsWith(".png")) {
            return Optional.of(new Resource(() -> new ByteArrayInputStream(PLACEHOLDER_PNG)));
        }
        return Optional.empty();
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, 0xFFFFFFFF);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
