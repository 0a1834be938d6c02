/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Draws nothing: records each call in order, so that a test or the console can read what was
 * drawn, and can be cleared between frames.
 */
public class GuiGraphics {
    private final List<Drawn> drawn = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    /**
     * One recorded call. kind is "text", "fill", "outline", "blit" or "item"; text is the plain text,
     * the texture or the item drawn ("" for fills and outlines).
     */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color) {
        @Override
        public String toString() {
            return kind + (text.isEmpty() ? "" : " \"" + text + "\"") + " at " + x + "," + y + " " + width + "x" + height
                    + (kind.equals("text") || kind.equals("fill") || kind.equals("outline") ? String.format(" #%08X", color) : "");
        }
    }

    /** Returns the x where the text ends. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        int width = font.width(text);
        drawn.add(new Drawn("text", text.getString(), x, y, width, font.lineHeight, color));
        return x + width;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, Component.literal(text), x, y, color, shadow);
    }

    /** The text centred on x, with a shadow. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int left = Math.min(minX, maxX);
        int top = Math.min(minY, maxY);
        drawn.add(new Drawn("fill", "", left, top, Math.max(minX, maxX) - left, Math.max(minY, maxY) - top, color));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        drawn.add(new Drawn("outline", "", x, y, width, height, color));
    }

    /** A uWidth x vHeight part of the texture, from u, v, stretched over width x height at x, y. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        drawn.add(new Drawn("blit", texture.toString(), x, y, width, height, 0));
    }

    /** A width x height part of the texture, from u, v of a textureWidth x textureHeight image. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add(new Drawn("blit", texture.toString(), x, y, width, height, 0));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        // Recorded where the pose puts it: a scaled pose draws the 16 px item larger.
        Vector3f from = pose.last().pose().transformPosition(new Vector3f(x, y, 0.0f));
        Vector3f to = pose.last().pose().transformPosition(new Vector3f(x + 16, y + 16, 0.0f));
        drawn.add(new Drawn("item", stack.toString(), Math.round(from.x), Math.round(from.y),
                Math.round(to.x - from.x), Math.round(to.y - from.y), 0));
        items.add(stack);
    }

    /** The transform applied to items drawn (the identity unless the caller pushes one). */
    public PoseStack pose() {
        return pose;
    }

    /** The sprite stretched over width x height at x, y. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        drawn.add(new Drawn("blit", sprite.toString(), x, y, width, height, 0));
    }

    /** Stand-in hook: what was drawn since the last clear, in order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** Stand-in hook: the stacks of the "item" entries of drawn(), in order. */
    public List<ItemStack> items() {
        return Collections.unmodifiableList(items);
    }

    /** Stand-in hook: forgets what was drawn. */
    public void clear() {
        drawn.clear();
        items.clear();
    }
}
