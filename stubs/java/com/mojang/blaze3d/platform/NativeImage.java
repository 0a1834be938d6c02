/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory: one int a pixel, 0xAARRGGBB. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The format and useCalloc are ignored here; pixels always live in a plain int array.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG; anything unreadable is an IOException. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not an image");
        }
        NativeImage out = new NativeImage(Format.RGBA, image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                out.setPixelRGBA(x, y, image.getRGB(x, y));
            }
        }
        return out;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return y * width + x;
    }

    /**
     * Does nothing in this stub, unlike Minecraft's, which frees the image's native memory.
     */
    @Override
    public void close() {
    }

    public enum Format {
        RGBA
    }
}
