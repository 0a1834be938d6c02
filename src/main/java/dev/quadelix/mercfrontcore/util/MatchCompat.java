/*
 * Checks whether a server player has an entry in a game by going through a.a() and its manager. A
 * null player, a missing instance, a manager that is not un, or any thrown error all give false.
 */
package dev.quadelix.mercfrontcore.util;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.ip;
import com.boehmod.blockfront.un;

import net.minecraft.server.level.ServerPlayer;

/**
 * Helpers for querying whether a player is part of a BlockFront game.
 */
public final class MatchCompat {
  private MatchCompat() {}

  public static boolean isInGameSession(ServerPlayer player) {
    if (player == null) {
      return false;
    }
    try {
      a blockFront = a.a();
      if (blockFront == null) {
        return false;
      }
      ip<?, ?, ?> manager = blockFront.a();
      if (manager instanceof un gameManager) {
        return gameManager.a(player.getUUID()) != null;
      }
    } catch (Throwable ignored) {
    }
    return false;
  }

  /**
   * Gives exactly the same result as isInGameSession.
   */
  public static boolean isInActiveMatch(ServerPlayer player) {
    return isInGameSession(player);
  }
}
