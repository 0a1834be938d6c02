/*
 * Shows one period's leaderboard. Opening or resizing the screen runs init, which sends a request
 * for that period. Each frame then reads whatever rows AddonClientData holds, so the rows appear
 * once the response is stored, with no refresh step. Switching period builds a new screen with the
 * same parent, which makes its own request.
 */
package dev.quadelix.mercfrontcore.client.screen;

import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.data.LeaderboardPeriod;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardRequestPacket;
import dev.quadelix.mercfrontcore.net.packet.LeaderboardResponsePacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The leaderboard of one period: it asks the server for the period when opened and shows the rows
 * the client store holds for it, ranked as the server ranked them.
 */
public final class LeaderboardScreen extends AddonScreen {
    private final Screen parent;
    private final LeaderboardPeriod period;

    public LeaderboardScreen(Screen parent, LeaderboardPeriod period) {
        super(Component.literal("Leaderboard"));
        this.parent = parent;
        this.period = period;
    }

    @Override
    protected int minimumGuiWidth() {
        return 320;
    }

    @Override
    protected int minimumGuiHeight() {
        return 240;
    }

    @Override
    protected void init() {
        super.init();
        PacketDistributor.sendToServer(new LeaderboardRequestPacket(this.period.id()));
        // Three 76-wide buttons placed 82 apart span 240 pixels: they start at centre -120, -38
        // and 44, and the last ends at +120.
        int x = this.width / 2 - 120;
        for (LeaderboardPeriod option : LeaderboardPeriod.values()) {
            Button button = this.addRenderableWidget(Button.builder(Component.literal(label(option)),
                    pressed -> Minecraft.getInstance().setScreen(new LeaderboardScreen(this.parent, option))).bounds(x, 32, 76, 20).build());
            // The period shown is the one whose button is inactive.
            button.active = option != this.period;
            x += 82;
        }
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> Minecraft.getInstance().setScreen(this.parent))
                .bounds(this.width / 2 - 40, this.height - 28, 80, 20).build());
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        this.drawText(Component.literal("Leaderboard: " + label(this.period)), this.width / 2, 14, true);
        List<LeaderboardResponsePacket.Entry> rows = AddonClientData.getInstance().getLeaderboard(this.period.id());
        // Shown before any response arrives, and for a period with no rows; it sits where the
        // first rows would be drawn.
        if (rows.isEmpty()) {
            this.drawText(Component.literal("No XP earned yet."), this.width / 2, 70, true);
        }
        int y = 62;
        // Rank is list position plus one, so the server's order is kept as sent and tied rows
        // still get distinct ranks.
        for (int i = 0; i < rows.size(); i++) {
            LeaderboardResponsePacket.Entry row = rows.get(i);
            this.drawText(Component.literal((i + 1) + ". " + row.username()), this.width / 2 - 120, y, false);
            // Locale.US fixes comma grouping whatever the player's locale, so 12345 becomes
            // "12,345 XP".
            this.drawText(Component.literal(String.format(Locale.US, "%,d XP", row.xp())), this.width / 2 + 60, y, false);
            y += 14;
        }
    }

    /**
     * The switch has no default, so a new period fails to compile until it is given a label here.
     */
    private static String label(LeaderboardPeriod period) {
        return switch (period) {
            case ALL_TIME -> "All Time";
            case MONTHLY -> "Monthly";
            case WEEKLY -> "Weekly";
        };
    }
}
