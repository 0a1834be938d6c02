/*
 * Lets a player pick a 2 to 5 character clan tag, one of twelve preset colors and a bold toggle,
 * shows a live preview, and sends the result to the server. formattedName() joins the selected
 * color code, an optional "&l" and the typed text. parseFormattedName() turns that string into
 * styled chat components for the preview. save() checks it with ClanStore before sending a
 * RenameClanPacket followed by a FriendsStatusRequestPacket. Color and Bold clicks change fields
 * and call rebuildWidgets(), which reruns init(); the typed text survives because init() reads it
 * back from the old edit box.
 */
package dev.quadelix.mercfrontcore.client.screen;

import dev.quadelix.mercfrontcore.data.ClanStore;
import dev.quadelix.mercfrontcore.net.packet.FriendsStatusRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.RenameClanPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClanRenameScreen extends AddonScreen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 232;
    /**
     * Preset colors in grid order: init() and drawSelectedColorBorder() both place index i at
     * column i % 3 and row i / 3, so the twelve entries form four rows of three. Each code is
     * prepended to the tag as is; all but the last are '&' codes and the last is a #RRGGBB code.
     * previewColor is only used for the underline drawn below the selected button.
     */
    private static final ColorOption[] COLORS = new ColorOption[] {
            new ColorOption("White", "&f", 0xFFFFFFFF),
            new ColorOption("Gray", "&7", 0xFFAAAAAA),
            new ColorOption("Gold", "&6", 0xFFFFAA00),
            new ColorOption("Yellow", "&e", 0xFFFFFF55),
            new ColorOption("Green", "&a", 0xFF55FF55),
            new ColorOption("Aqua", "&b", 0xFF55FFFF),
            new ColorOption("Blue", "&9", 0xFF5555FF),
            new ColorOption("Purple", "&5", 0xFFAA00AA),
            new ColorOption("Red", "&c", 0xFFFF5555),
            new ColorOption("Dark Red", "&4", 0xFFAA0000),
            new ColorOption("Black", "&0", 0xFF111111),
            new ColorOption("Pink", "#FF66CC", 0xFFFF66CC)
    };

    private final Screen parent;
    private final String initialClanName;
    private EditBox tagField;
    /**
     * Always one of the COLORS instances, which lets drawSelectedColorBorder() find it by
     * identity.
     */
    private ColorOption selectedColor = COLORS[0];
    private boolean bold;
    /**
     * Shown at the bottom of the panel; it stays empty until save() runs, which then sets it with
     * either an error color or a success color.
     */
    private String status = "";
    private int statusColor = 0xFFAAAAAA;

    public ClanRenameScreen(Screen parent, String currentClanName) {
        super(Component.literal("Rename Clan").withStyle(ChatFormatting.AQUA));
        this.parent = parent;
        this.initialClanName = currentClanName == null ? "" : currentClanName;
        // A saved color is recognised only when the name starts with one of the COLORS codes
        // exactly, so "&cABC" selects Red, while a name starting with a '§' code or an unlisted
        // hex code keeps White.
        for (ColorOption color : COLORS) {
            if (this.initialClanName.startsWith(color.code())) {
                this.selectedColor = color;
                break;
            }
        }
        // Bold is detected anywhere in the name, in either the '&' or the '§' form.
        this.bold = this.initialClanName.contains("&l") || this.initialClanName.contains("§l");
    }

    @Override
    protected int minimumGuiWidth() {
        return PANEL_WIDTH + 12;
    }

    @Override
    protected int minimumGuiHeight() {
        return PANEL_HEIGHT + 12;
    }

    @Override
    protected void init() {
        super.init();
        int panelX = panelX();
        int panelY = panelY();
        // The field starts from the stripped name, because formattedName() prepends the selected
        // color and bold codes again.
        // A rebuild (a colour or Bold click) keeps the text typed so far.
        String visibleName = this.tagField != null ? this.tagField.getValue() : ClanStore.stripFormattingCodes(this.initialClanName);
        this.tagField = this.addRenderableWidget(new EditBox(this.font, panelX + 28, panelY + 58, 124, 20, Component.empty()));
        // The 32-char cap matches the limit in isAllowedTagInput(), leaving room for codes while
        // the filter holds visible characters to five.
        this.tagField.setMaxLength(32);
        this.tagField.setValue(visibleName);
        this.tagField.setHint(Component.literal("2-5 chars / & codes").withStyle(ChatFormatting.DARK_GRAY));
        // Each edit is passed through isAllowedTagInput() and rejected if it adds disallowed
        // characters or a sixth visible character; the 2-char minimum is only enforced in save().
        this.tagField.setFilter(this::isAllowedTagInput);

        int startX = panelX + 178;
        int startY = panelY + 48;
        for (int i = 0; i < COLORS.length; i++) {
            ColorOption option = COLORS[i];
            // Three buttons per row at a 54-px pitch with a 24-px row step; e.g. index 7 (Blue)
            // lands at column 1, row 2, which is startX + 54, startY + 48.
            int x = startX + (i % 3) * 54;
            int y = startY + (i / 3) * 24;
            this.addRenderableWidget(Button.builder(Component.literal(option.label()), button -> {
                this.selectedColor = option;
                // rebuildWidgets() clears the widgets and calls init() again, so the Bold label
                // and the buttons are recreated while the typed text is carried over through
                // tagField.
                this.rebuildWidgets();
            }).bounds(x, y, 48, 20).build());
        }
        this.addRenderableWidget(Button.builder(Component.literal(this.bold ? "Bold: On" : "Bold: Off"), button -> {
            this.bold = !this.bold;
            this.rebuildWidgets();
        }).bounds(panelX + 28, panelY + 86, 124, 20).build());
        // The Save button and Enter both go through save(), which leaves the screen open and
        // reports only through the status line.
        this.addRenderableWidget(Button.builder(Component.literal("Save"), button -> this.save())
                .bounds(panelX + 64, panelY + PANEL_HEIGHT - 30, 86, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(panelX + 210, panelY + PANEL_HEIGHT - 30, 86, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        this.renderBackground(context, mouseX, mouseY, delta);
        int panelX = panelX();
        int panelY = panelY();
        // The panel and inner area are filled before super.render() so the widgets draw over them;
        // the labels are drawn afterwards.
        context.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE012161E);
        context.renderOutline(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFF657188);
        context.fill(panelX + 14, panelY + 36, panelX + PANEL_WIDTH - 14, panelY + PANEL_HEIGHT - 42, 0x661A2230);
        super.render(context, mouseX, mouseY, delta);
        this.drawText(this.title, this.width / 2, panelY + 10, true);
        context.drawString(this.font, Component.literal("Tag").withStyle(ChatFormatting.GOLD), panelX + 28, panelY + 44, 0xFFFFFFFF, true);
        context.drawString(this.font, Component.literal("Manual: &a &l #FFAA00").withStyle(ChatFormatting.GRAY),
                panelX + 28, panelY + 108, 0xFFFFFFFF, true);

        context.drawString(this.font, Component.literal("Colors").withStyle(ChatFormatting.GOLD),
                panelX + 178, panelY + 34, 0xFFFFFFFF, true);
        int previewX = panelX + 28;
        int previewY = panelY + 126;
        context.drawString(this.font, Component.literal("Preview").withStyle(ChatFormatting.GOLD),
                previewX, previewY, 0xFFFFFFFF, true);
        context.fill(previewX, previewY + 14, previewX + 304, previewY + 46, 0xDD0B0E14);
        context.renderOutline(previewX, previewY + 14, 304, 32, 0xFF3D4658);
        // The parsed tag is wrapped in gray brackets, e.g. "[ABC]" in the chosen style.
        context.drawString(this.font, Component.literal("[").withStyle(ChatFormatting.GRAY)
                .append(this.parseFormattedName())
                .append(Component.literal("]").withStyle(ChatFormatting.GRAY)),
                previewX + 12, previewY + 25, 0xFFFFFFFF, true);
        context.drawString(this.font, Component.literal(this.status), panelX + 28, panelY + PANEL_HEIGHT - 52, this.statusColor, true);
        // Drawn last so the outline and color underline sit over the selected button.
        this.drawSelectedColorBorder(context, panelX + 178, panelY + 48);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter saves
        if (keyCode == 257 || keyCode == 335) {
            this.save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void save() {
        // The check runs on the full formatted string: the text left after
        // ClanStore.stripFormattingCodes and trim must be 2 to 5 chars long, and
        // ClanStore.isValidClanName must accept the whole string with its codes.
        String formatted = this.formattedName();
        String plain = ClanStore.stripFormattingCodes(formatted).trim();
        if (plain.length() < 2 || plain.length() > 5 || !ClanStore.isValidClanName(formatted)) {
            this.status = "Use 2-5 visible chars; &/§/#RRGGBB color codes are allowed.";
            this.statusColor = 0xFFFF8080;
            return;
        }
        // Both packets are sent in this order; the status only reports that they were sent,
        // because nothing here waits for a reply.
        PacketDistributor.sendToServer(new RenameClanPacket(formatted));
        PacketDistributor.sendToServer(new FriendsStatusRequestPacket());
        this.status = "Rename sent.";
        this.statusColor = 0xFF80FF80;
    }

    private String formattedName() {
        // Typed text is trimmed; before init() has created the field, the tag part is empty and
        // only the codes remain.
        String visible = this.tagField == null ? "" : this.tagField.getValue().trim();
        // E.g. Gold with Bold on and "AB" typed gives "&6&lAB"; Pink with Bold off gives
        // "#FF66CCAB".
        return this.selectedColor.code() + (this.bold ? "&l" : "") + visible;
    }

    /**
     * Scans left to right, collecting plain characters into segment and flushing it through
     * appendSegment() whenever a recognised code changes the style. A color code (named or hex) or
     * reset clears bold, while bold given after a color keeps that color. Formatting codes other
     * than color, bold and reset are consumed but have no effect. An '&' or '§' followed by an
     * unknown char, or standing last, stays as text.
     */
    private MutableComponent parseFormattedName() {
        String value = this.formattedName();
        MutableComponent result = Component.empty();
        ChatFormatting color = null;
        TextColor hexColor = null;
        boolean currentBold = false;
        StringBuilder segment = new StringBuilder();

        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            if (this.isHexColorPrefix(value, i)) {
                this.appendSegment(result, segment, color, hexColor, currentBold);
                // The seven chars including '#' go to TextColor.parseColor; if parsing fails,
                // hexColor becomes null and the following text has no color, but the code is still
                // skipped.
                hexColor = TextColor.parseColor(value.substring(i, i + 7)).result().orElse(null);
                color = null;
                currentBold = false;
                // Adding 6 plus the loop's i++ skips the whole 7-char code.
                i += 6;
                continue;
            }
            if ((current == '&' || current == '§') && i + 1 < value.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(Character.toLowerCase(value.charAt(i + 1)));
                if (formatting != null) {
                    this.appendSegment(result, segment, color, hexColor, currentBold);
                    if (formatting.isColor()) {
                        color = formatting;
                        hexColor = null;
                        currentBold = false;
                    } else if (formatting == ChatFormatting.BOLD) {
                        currentBold = true;
                    } else if (formatting == ChatFormatting.RESET) {
                        color = null;
                        hexColor = null;
                        currentBold = false;
                    }
                    // Skips the code letter; with the loop's i++, both chars of the code are
                    // consumed.
                    i++;
                    continue;
                }
            }
            segment.append(current);
        }
        this.appendSegment(result, segment, color, hexColor, currentBold);
        return result;
    }

    private void appendSegment(MutableComponent result, StringBuilder segment, ChatFormatting color, TextColor hexColor, boolean currentBold) {
        // Adjacent codes leave an empty segment, which is skipped so no empty component is
        // appended.
        if (segment.isEmpty()) return;
        MutableComponent text = Component.literal(segment.toString());
        if (color != null) {
            text = currentBold ? text.withStyle(color, ChatFormatting.BOLD) : text.withStyle(color);
        } else if (currentBold) {
            text = text.withStyle(ChatFormatting.BOLD);
        }
        // parseFormattedName() never sets color and hexColor together, so in that case the hex
        // value is the only color applied.
        if (hexColor != null) {
            text = text.withStyle(style -> style.withColor(hexColor));
        }
        result.append(text);
        segment.setLength(0);
    }

    private boolean isHexColorPrefix(String value, int index) {
        // All six digits must be present, so index + 6 must be a valid index; a trailing "#FFAA0"
        // is not a prefix and renders as text.
        if (index < 0 || index + 6 >= value.length() || value.charAt(index) != '#') return false;
        for (int i = index + 1; i <= index + 6; i++) {
            if (Character.digit(value.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    /**
     * Runs as the edit box filter on every change, and returning false rejects the edit; a null
     * value is let through.
     */
    private boolean isAllowedTagInput(String value) {
        if (value == null) return true;
        // Only letters, digits, '_', '-', '&', '§' and '#' are accepted, at most 32 in total.
        if (value.length() > 32 || !value.matches("[A-Za-z0-9_\\-&§#]{0,32}")) return false;
        return this.visibleTagLength(value) <= 5;
    }

    /**
     * Counts the characters that would show in the tag. '&' or '§' plus a known code letter count
     * as zero, and '#' followed by up to six hex digits also counts as zero, even before all six
     * are typed. E.g. "&aAB#FF" gives 2: "&a" is skipped, A and B are counted, and "#FF" is
     * consumed as a partial hex code. "AB#X" gives 4, because a '#' before a non-hex char counts
     * as visible.
     */
    private int visibleTagLength(String value) {
        int visible = 0;
        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            if ((current == '&' || current == '§') && i + 1 < value.length() && ChatFormatting.getByCode(Character.toLowerCase(value.charAt(i + 1))) != null) {
                i++;
                continue;
            }
            if (current == '#') {
                int consumed = this.consumePartialHexCode(value, i);
                if (consumed > 0) {
                    // The code's length minus 1, because the loop's i++ then moves past its last
                    // char.
                    i += consumed - 1;
                    continue;
                }
            }
            visible++;
        }
        return visible;
    }

    // Length of a (possibly still being typed) #RRGGBB code at index, or 0 if it is not one
    private int consumePartialHexCode(String value, int index) {
        // available is how many chars follow the '#', capped at 6. A trailing '#' returns 1, so it
        // is consumed and not counted while digits may still be typed. Otherwise every following
        // char up to the cap must be hex: "#FF" at the end returns 3, "#FFAA00Z" returns 7, and
        // "#FG" returns 0.
        int available = Math.min(6, value.length() - index - 1);
        if (available <= 0) return 1;
        for (int i = index + 1; i <= index + available; i++) {
            if (Character.digit(value.charAt(i), 16) < 0) return 0;
        }
        return available + 1;
    }

    private void drawSelectedColorBorder(GuiGraphics context, int startX, int startY) {
        for (int i = 0; i < COLORS.length; i++) {
            // Identity comparison works because selectedColor is always an element of COLORS; the
            // position formula must stay the same as the one in init().
            if (COLORS[i] == this.selectedColor) {
                int x = startX + (i % 3) * 54;
                int y = startY + (i / 3) * 24;
                // The outline is one pixel larger than the 48x20 button on every side; the
                // underline is 2 px high near the button's bottom.
                context.renderOutline(x - 1, y - 1, 50, 22, 0xFFFFFFFF);
                context.fill(x + 3, y + 15, x + 45, y + 17, COLORS[i].previewColor());
                return;
            }
        }
    }

    private int panelX() {
        return (this.width - PANEL_WIDTH) / 2;
    }

    private int panelY() {
        // Centered vertically but never closer than 6 px to the top on short windows; panelX() has
        // no such floor.
        return Math.max(6, (this.height - PANEL_HEIGHT) / 2);
    }

    private record ColorOption(String label, String code, int previewColor) {
    }
}
