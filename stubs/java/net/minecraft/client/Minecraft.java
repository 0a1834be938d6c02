/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    /** 854x480 at GUI scale 2: a GUI of 427x240. */
    private final Window window = new Window(854, 480, 2);
    /** Stand-in hook: told of each screen that opens (null when one closes). */
    private final Consumer<Screen> screenListener;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();

    public Minecraft(Consumer<Screen> screenListener) {
        this.screenListener = screenListener;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen newScreen) {
        // Passing null only closes the screen here; Minecraft itself opens the title screen
        // instead when no level is loaded.
        if (screen != null && screen != newScreen) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        screenListener.accept(newScreen);
    }

    /** The local player's connection, or null with no player. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued client tasks, as the client thread does each frame. */
    public void runTasks() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }

    public Window getWindow() {
        return window;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    /**
     * The atlas argument is ignored: every call makes a new sprite for the location asked, where
     * Minecraft looks the sprite up among those loaded into that atlas.
     */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::new;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
