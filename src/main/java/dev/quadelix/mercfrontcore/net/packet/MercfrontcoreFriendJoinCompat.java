/*
 * Finds the game a given player is in and turns it into a short text label. getGameWithPlayer goes
 * from a.a() to its a() to reach an ip, then asks that ip for the player's game, returning null
 * when any link is missing. describeGame first tries a fixed mode key found by text matching.
 * Failing that, it builds a type-and-map label for mV games, and otherwise uses the bare class
 * name.
 */
package dev.quadelix.mercfrontcore.net.packet;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.mV;

import java.util.Locale;
import java.util.UUID;

final class MercfrontcoreFriendJoinCompat {
    private MercfrontcoreFriendJoinCompat() {
    }

    /**
     * Returns null instead of throwing when either lookup step yields null, so callers must handle
     * a missing game.
     */
    static Object getGameWithPlayer(final UUID playerId) {
        final a blockFrontInstance = com.boehmod.blockfront.a.a();
        if (blockFrontInstance == null) {
            return null;
        }

        final ip<?, ?, ?> gameManager = blockFrontInstance.a();
        if (gameManager == null) {
            return null;
        }

        return gameManager.a(playerId);
    }

    static String describeGame(final Object game) {
        final String mode = resolveGameModeKey(game);
        if (mode != null && !mode.isBlank()) {
            return mode;
        }

        // With no mode key, an mV game is labelled as its class name minus "Game" plus its a()
        // name. For example, a class named CaptureGame on map Alpha gives "Capture - Alpha", or
        // just "Capture" when the map name is null or blank.
        if (game instanceof mV<?, ?, ?> blockFrontGame) {
            final String map = blockFrontGame.a() == null ? "" : blockFrontGame.a().getName();
            final String type = blockFrontGame.getClass().getSimpleName().replace("Game", "");
            return (map == null || map.isBlank()) ? type : (type + " - " + map);
        }

        // Games that are not mV fall back to their class simple name, and a null game yields an
        // empty string.
        return game == null ? "" : game.getClass().getSimpleName();
    }

    /**
     * Tries F(), then E(), then the class simple name, and returns the first that maps to a key; a
     * null game yields null.
     */
    private static String resolveGameModeKey(final Object game) {
        if (game instanceof mV<?, ?, ?> blockFrontGame) {
            String value = resolveGameModeKey(blockFrontGame.F());
            if (value != null) {
                return value;
            }

            value = resolveGameModeKey(blockFrontGame.E());
            if (value != null) {
                return value;
            }
        }

        if (game == null) {
            return null;
        }

        return resolveGameModeKey(game.getClass().getSimpleName());
    }

    private static String resolveGameModeKey(final String rawValue) {
        if (rawValue == null) {
            return null;
        }

        // Matching is case-insensitive (Locale.ROOT) and by substring, and the first matching
        // branch wins, so earlier checks take priority. For example, "FreeForAllGame" lowers to
        // "freeforallgame", fails the dom and conq checks, then matches "freeforall" in the third
        // branch and returns "ffa".
        final String lowered = rawValue.toLowerCase(Locale.ROOT);
        if (lowered.contains("dom")) {
            return "dom";
        }
        if (lowered.contains("conq") || lowered.contains("conquest")) {
            return "conq";
        }
        if (lowered.contains("ffa") || lowered.contains("free_for_all") || lowered.contains("freeforall") || lowered.contains("free for all")) {
            return "ffa";
        }
        if (lowered.contains("tdm") || lowered.contains("team_deathmatch") || lowered.contains("teamdeathmatch") || lowered.contains("deathmatch")) {
            return "tdm";
        }
        if (lowered.contains("inf") || lowered.contains("infected")) {
            return "inf";
        }
        if (lowered.contains("gg") || lowered.contains("gun_game") || lowered.contains("gungame") || lowered.contains("gun game")) {
            return "gg";
        }
        if (lowered.contains("ttt") || lowered.contains("trouble_town") || lowered.contains("troubletown") || lowered.contains("trouble in terrorist town")) {
            return "ttt";
        }
        if (lowered.contains("boot") || lowered.contains("bootcamp")) {
            return "boot";
        }
        // Null means no known mode appeared, so the caller moves on to its next source.
        return null;
    }
}
