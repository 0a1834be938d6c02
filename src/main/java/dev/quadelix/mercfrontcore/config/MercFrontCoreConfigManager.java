package dev.quadelix.mercfrontcore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.quadelix.mercfrontcore.MercFrontCore;
import dev.quadelix.mercfrontcore.util.ClassRankCompat;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Holds the live config, read from config/mercfrontcore.json in the server's run folder when the
 * server starts. Until then, and on a client, get() returns the defaults.
 */
public final class MercFrontCoreConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String CONFIG_DIR = "config";
    private static final String FILE_NAME = "mercfrontcore.json";

    private static volatile MercFrontCoreConfig config = new MercFrontCoreConfig();

    private MercFrontCoreConfigManager() {
    }

    public static MercFrontCoreConfig get() {
        return config;
    }

    /**
     * A missing file is created with the defaults. A file that cannot be read or parsed is left
     * as it is and the defaults are used; the next save() then replaces it. Values missing from a
     * readable file keep their defaults. The configured class ranks take effect at once.
     */
    public static void load(MinecraftServer server) {
        Path path = getPath(server);
        MercFrontCoreConfig loaded = new MercFrontCoreConfig();
        if (Files.notExists(path)) {
            config = loaded;
            write(path, loaded);
        } else {
            try (Reader reader = Files.newBufferedReader(path)) {
                MercFrontCoreConfig read = GSON.fromJson(reader, MercFrontCoreConfig.class);
                // An empty file parses to null.
                if (read != null) {
                    read.fillMissing();
                    loaded = read;
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                MercFrontCore.LOGGER.error("Failed to read {}, using the default config: {}", path, e.getMessage());
            }
            config = loaded;
        }
        ClassRankCompat.applyConfiguredRanks(loaded);
    }

    /**
     * Writes the live config to the running server's file. False when no server runs or the
     * write fails.
     */
    public static boolean save() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return false;
        }
        return write(getPath(server), config);
    }

    private static boolean write(Path path, MercFrontCoreConfig value) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(value, writer);
            }
            return true;
        } catch (IOException e) {
            MercFrontCore.LOGGER.error("Failed to save config to {}", path, e);
            return false;
        }
    }

    private static Path getPath(MinecraftServer server) {
        return server.getFile(CONFIG_DIR).resolve(FILE_NAME);
    }
}
