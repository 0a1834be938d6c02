/* Stand-in for a class of the game-mode mod (stubs/, not part of the mod): the members the mod calls, written from its callers. */
package com.boehmod.blockfront;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The game-mode mod's main instance. The mod reads both a static a() (this instance) and an
 * instance a() (its game manager) under one name, which Java source cannot declare twice, so in
 * the stand-in the main instance is its own game manager, and its player-data handler too.
 */
public class a extends un implements uH {
    private static final a INSTANCE = new a();
    /** The cloud's profiles, which server and client read alike; each is an hJ (see there). */
    private final Map<UUID, hJ> profiles = new ConcurrentHashMap<>();
    /** Stand-in: where the cloud keeps each profile's name and XP between starts (a file of the run folder). */
    private Path profilesFile;

    public static a a() {
        return INSTANCE;
    }

    @Override
    public hM a(ServerPlayer player) {
        return profile(player.getUUID(), player.getScoreboardName());
    }

    /** Stand-in: the player's profile as the client reads it from the cloud (see it_2). */
    public hJ profile(UUID player, String name) {
        return profiles.computeIfAbsent(player, uuid -> new hJ(uuid, name));
    }

    /** Stand-in: reads the profiles kept in that file (a line "uuid name xp" each), and keeps them there on saveProfiles. */
    public void keepProfilesIn(Path file) throws IOException {
        profilesFile = file;
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] fields = line.split(" ");
                profile(UUID.fromString(fields[0]), fields[1]).setExp(Integer.parseInt(fields[2]));
            }
        }
    }

    public void saveProfiles() throws IOException {
        if (profilesFile != null) {
            Files.write(profilesFile, profiles.values().stream()
                    .map(profile -> profile.getUUID() + " " + profile.name + " " + profile.getExp()).toList());
        }
    }
}
