/*
 * Two resets that do nothing when given null. One writes -1 under three qK keys in a game's data
 * for one player. The other empties a server player's inventory and pushes that change out through
 * both of the player's menus.
 */
package dev.quadelix.mercfrontcore.util;

import com.boehmod.blockfront.mV;
import com.boehmod.blockfront.qK;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ClassSelectionCompat {
  private ClassSelectionCompat() {}

  public static void clearSelectedClass(mV<?, ?, ?> game, UUID playerUuid) {
    if (game == null || playerUuid == null) {
      return;
    }
    game.a(playerUuid).setInteger(qK.k.getKey(), -1);
    game.a(playerUuid).setInteger(qK.l.getKey(), -1);
    game.a(playerUuid).setInteger(qK.m.getKey(), -1);
  }

  public static void clearGrantedLoadout(ServerPlayer player) {
    if (player == null) {
      return;
    }
    player.getInventory().clearContent();
    player.getInventory().setChanged();
    // Both menus are broadcast, so the emptied slots reach the client whether an extra container
    // is open or only the player's own inventory.
    player.containerMenu.broadcastChanges();
    player.inventoryMenu.broadcastChanges();
  }
}
