/*
 * Turns a string with & or § codes and #RRGGBB hex colors into a chat component, and can put that
 * in front of an existing component. parseLegacy scans one char at a time and gathers plain text
 * in a buffer. Each color or format code first flushes the buffer as one styled literal and then
 * changes the running style. Colors replace the whole style, format codes add to it, and r resets
 * it.
 */
package dev.quadelix.mercfrontcore.util;

import org.jetbrains.annotations.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class PrefixTextUtil {
  private PrefixTextUtil() {}

  /**
   * Base is copied in both branches, so appending never changes the caller's component; a null or
   * blank prefix adds nothing.
   */
  public static MutableComponent prependRawPrefix(@Nullable String rawPrefix, MutableComponent base) {
    if (rawPrefix == null || rawPrefix.isBlank()) {
      return base.copy();
    }

    return parseLegacy(rawPrefix).append(base.copy());
  }

  public static MutableComponent parseLegacy(String raw) {
    MutableComponent result = Component.empty();
    StringBuilder current = new StringBuilder();
    Style style = Style.EMPTY;

    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      // Hex color: #RRGGBB (applies to following text until next color/reset).
      if (isHexColorPrefix(raw, i)) {
        flush(result, current, style);
        // If parseColor fails on the 7-char slice, orElse(null) leaves the text with no color; any
        // earlier bold or italic is dropped either way.
        style = Style.EMPTY.withColor(TextColor.parseColor(raw.substring(i, i + 7)).result().orElse(null));
        // Steps over the six digits, and the loop's i++ moves past the last one: "#ff0000x" at i=0
        // goes on at x, index 7.
        i += 6;
        continue;
      }

      // A lone & or § at the end, or one before a char that is not a code such as "&z", stays as
      // literal text.
      if ((c != '&' && c != '§') || i + 1 >= raw.length()) {
        current.append(c);
        continue;
      }

      char code = Character.toLowerCase(raw.charAt(i + 1));
      if (!isLegacyCode(code)) {
        current.append(c);
        continue;
      }

      flush(result, current, style);
      style = applyLegacyCode(style, code);
      // Skips the code char so it is not printed: "&aHi" yields "Hi" in green.
      i++;
    }

    flush(result, current, style);
    return result;
  }

  private static boolean isHexColorPrefix(String raw, int index) {
    // Needs index+6 < length so all six digits exist; "#fff" is too short and stays plain text.
    if (index < 0 || index + 6 >= raw.length() || raw.charAt(index) != '#') {
      return false;
    }
    for (int i = index + 1; i <= index + 6; i++) {
      if (Character.digit(raw.charAt(i), 16) < 0) {
        return false;
      }
    }
    return true;
  }

  private static void flush(MutableComponent result, StringBuilder current, Style style) {
    // An empty buffer adds nothing, so codes placed back to back make no empty segments.
    if (current.isEmpty()) {
      return;
    }
    result.append(Component.literal(current.toString()).setStyle(style));
    current.setLength(0);
  }

  private static boolean isLegacyCode(char code) {
    // Only lowercase is tested; parseLegacy lowercases first, so "&A" works as well.
    return (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f') || (code >= 'k' && code <= 'o') || code == 'r';
  }

  private static Style applyLegacyCode(Style style, char code) {
    // Color codes start again from Style.EMPTY: "&l&cX" is red but not bold, while "&c&lX" is red
    // and bold.
    return switch (code) {
      case '0' -> Style.EMPTY.applyFormat(ChatFormatting.BLACK);
      case '1' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_BLUE);
      case '2' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_GREEN);
      case '3' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_AQUA);
      case '4' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_RED);
      case '5' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_PURPLE);
      case '6' -> Style.EMPTY.applyFormat(ChatFormatting.GOLD);
      case '7' -> Style.EMPTY.applyFormat(ChatFormatting.GRAY);
      case '8' -> Style.EMPTY.applyFormat(ChatFormatting.DARK_GRAY);
      case '9' -> Style.EMPTY.applyFormat(ChatFormatting.BLUE);
      case 'a' -> Style.EMPTY.applyFormat(ChatFormatting.GREEN);
      case 'b' -> Style.EMPTY.applyFormat(ChatFormatting.AQUA);
      case 'c' -> Style.EMPTY.applyFormat(ChatFormatting.RED);
      case 'd' -> Style.EMPTY.applyFormat(ChatFormatting.LIGHT_PURPLE);
      case 'e' -> Style.EMPTY.applyFormat(ChatFormatting.YELLOW);
      case 'f' -> Style.EMPTY.applyFormat(ChatFormatting.WHITE);
      case 'k' -> style.withObfuscated(true);
      case 'l' -> style.withBold(true);
      case 'm' -> style.withStrikethrough(true);
      case 'n' -> style.withUnderlined(true);
      case 'o' -> style.withItalic(true);
      case 'r' -> Style.EMPTY;
      default -> style;
    };
  }
}
