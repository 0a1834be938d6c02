/*
 * Writes a player's aiming state as a tagged string and reads it back. decode returns null when
 * the prefix, the '|' or a parseable UUID is missing.
 */
package dev.quadelix.mercfrontcore.util;

import org.jetbrains.annotations.Nullable;

import java.util.UUID;

/**
 * Encodes replay aim state as the prefix, the player UUID, '|' and a 1/0 aiming flag.
 */
public final class ReplayAimMessageCodec {
  private static final String PREFIX = "[mercfrontcore:replay_aim]";

  private ReplayAimMessageCodec() {}

  public static String encode(UUID playerUuid, boolean aiming) {
    return PREFIX + playerUuid + "|" + (aiming ? "1" : "0");
  }

  @Nullable
  public static Decoded decode(String raw) {
    if (raw == null || !raw.startsWith(PREFIX)) {
      return null;
    }
    int split = raw.indexOf('|', PREFIX.length());
    if (split < 0) {
      return null;
    }
    try {
      UUID playerUuid = UUID.fromString(raw.substring(PREFIX.length(), split));
      // Anything after '|' other than exactly "1" counts as not aiming: "…|true" decodes to false.
      boolean aiming = "1".equals(raw.substring(split + 1));
      return new Decoded(playerUuid, aiming);
    } catch (IllegalArgumentException ignored) {
      return null;
    }
  }

  public record Decoded(UUID playerUuid, boolean aiming) {}
}
