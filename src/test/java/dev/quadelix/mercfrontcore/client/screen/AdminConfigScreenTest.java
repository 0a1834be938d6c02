package dev.quadelix.mercfrontcore.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.config.AdminConfigSnapshot;
import dev.quadelix.mercfrontcore.config.MercFrontCoreConfigManager;
import dev.quadelix.mercfrontcore.net.packet.SaveAdminConfigPacket;
import dev.quadelix.mercfrontcore.net.packet.SetClassRanksPacket;
import dev.quadelix.mercfrontcore.server.DiscordLeaderboardBotService;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.discord.DiscordStandInServer;
import standin.host.Host;
import standin.host.Network;

/** The admin config screen as `/fc config` opens it, driven through its widgets. */
class AdminConfigScreenTest {
    private static Path configFile(Host host) {
        // The file sits in the server's config directory, which a server restart reads the config
        // from.
        return host.server().getFile("config").resolve("mercfrontcore.json");
    }

    private static AdminConfigScreen open(Host host) throws Exception {
        // Clearing the screen first means the instance check below can pass only on a screen the
        // command itself opened.
        host.minecraft().setScreen(null);
        host.runCommand(host.localPlayer(), "fc config");
        // The command's screen reaches the client as a queued task, so it is not open until the
        // client's tasks run.
        host.minecraft().runTasks();
        return assertInstanceOf(AdminConfigScreen.class, host.minecraft().screen);
    }

    private static <T> T widget(AdminConfigScreen screen, String field) throws Exception {
        // The widgets are private fields, so reflection reads them; a misspelled name throws
        // NoSuchFieldException, and the unchecked cast means a wrong type fails only where the
        // caller uses the value.
        var declared = AdminConfigScreen.class.getDeclaredField(field);
        declared.setAccessible(true);
        @SuppressWarnings("unchecked")
        T value = (T) declared.get(screen);
        return value;
    }

    private static void press(AdminConfigScreen screen, String label) {
        // Only visible buttons count, so a same-named button on a hidden tab page is never
        // pressed; labels match by prefix because toggles show their state after the label.
        screen.children().stream()
                .filter(child -> child instanceof Button button && button.visible && button.getMessage().getString().startsWith(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label)).onPress();
    }

    /** Presses the toggle until it shows ON. */
    private static void switchOn(AdminConfigScreen screen, String label) {
        // A toggle already showing ON is not pressed, so calling this twice does not switch it
        // back off.
        while (!pressedLabel(screen, label).endsWith("ON")) {
            press(screen, label);
        }
    }

    private static String pressedLabel(AdminConfigScreen screen, String label) {
        // Returns the whole text of the first visible match, state included; with no match it
        // throws NoSuchElementException.
        return screen.children().stream()
                .filter(child -> child instanceof Button button && button.visible && button.getMessage().getString().startsWith(label))
                .map(child -> ((Button) child).getMessage().getString()).findFirst().orElseThrow();
    }

    private static String drawnText(AdminConfigScreen screen) {
        // A fresh GuiGraphics records only this render, and its string form lets tests search for
        // any drawn message, such as a validation error.
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.drawn().toString();
    }

    @AfterEach
    void closeScreen() throws Exception {
        Host host = StandInHostFixture.host();
        host.minecraft().setScreen(null);
        // Restarting reloads the config from disk, dropping values a test changed only in memory.
        host.restartServer();
        // Stopping the bot keeps a service started by a save from running into later tests.
        DiscordLeaderboardBotService.stop();
    }

    @Test
    void configOpensWithTheFileValuesAndEachTabShowsItsPage() throws Exception {
        Host host = StandInHostFixture.host();
        // The first restart ensures the file exists with current values before it is edited.
        host.restartServer();
        // The regex replaces whatever number maxPartyMembers held with 7 and leaves the rest of
        // the JSON as written.
        Files.writeString(configFile(host), Files.readString(configFile(host)).replaceFirst("\"maxPartyMembers\": \\d+", "\"maxPartyMembers\": 7"));
        // The second restart makes the server load the edited value, which the screen then shows.
        host.restartServer();

        AdminConfigScreen screen = open(host);
        EditBox party = widget(screen, "maxPartyMembersField");
        EditBox channel = widget(screen, "leaderboardBotChannelIdField");
        EditBox role = widget(screen, "leaderboardBotRoleIdField");
        assertEquals("7", party.getValue());
        // The screen opens on the page with the party field, and the bot channel field stays
        // hidden until the Bot tab is pressed.
        assertTrue(party.visible && !channel.visible);
        press(screen, "Bot");
        assertTrue(!party.visible && channel.visible && !role.visible);
        press(screen, "Roles");
        assertTrue(role.visible && !channel.visible);
    }

    @Test
    void savedValuesReachTheFileThePlayersAndTheBot() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer other = host.playerOrJoin("Watcher");
        try (DiscordStandInServer discord = DiscordStandInServer.start(0)) {
            MercFrontCoreConfigManager.get().discordBot.discordApiBaseUrl = discord.baseUrl();
            MercFrontCoreConfigManager.get().discordBot.discordBotToken = "token";
            AdminConfigScreen screen = open(host);
            switchOn(screen, "Proxy Compatibility");
            AdminConfigScreenTest.<EditBox>widget(screen, "winnerSkinDropChanceField").setValue("0.5");
            AdminConfigScreenTest.<EditBox>widget(screen, "maxPartyMembersField").setValue("12");
            press(screen, "Bot");
            switchOn(screen, "Discord Bot");
            AdminConfigScreenTest.<EditBox>widget(screen, "leaderboardBotChannelIdField").setValue("9001");
            // Opening the Class Ranks page and pressing Recruit sets the rifleman rank that the
            // file and packet checks below expect as PRIVATE.
            press(screen, "Class Ranks");
            press(screen, "Recruit");
            // Draining both players now means the later checks see only what the save sent.
            other.drainReceived();
            host.localPlayer().drainReceived();

            press(screen, "Save");
            host.minecraft().runTasks();
            for (int wait = 0; wait < 100 && discord.posts().isEmpty(); wait++) {
                host.tick(1);
            }

            JsonObject saved = JsonParser.parseString(Files.readString(configFile(host))).getAsJsonObject();
            assertTrue(saved.getAsJsonObject("proxy").get("compatibility").getAsBoolean());
            assertEquals(0.5F, saved.getAsJsonObject("winnerSkinDrops").get("chance").getAsFloat());
            assertEquals(12, saved.getAsJsonObject("social").get("maxPartyMembers").getAsInt());
            assertEquals("9001", saved.getAsJsonObject("discordBot").get("leaderboardBotChannelId").getAsString());
            assertEquals("PRIVATE", saved.getAsJsonObject("classRanks").get("rifleman").getAsString());
            assertTrue(host.localPlayer().drainReceived().contains("Saved FrontCore config."));
            assertTrue(other.payloads().stream().anyMatch(payload -> payload instanceof SetClassRanksPacket ranks && ranks.ranks().rifleman().equals("PRIVATE")));
            assertEquals("9001", discord.posts().get(0).channelId());
            // A successful save closes the screen.
            assertNull(host.minecraft().screen);
        }
    }

    @Test
    void wrongValuesKeepTheScreenOpenWithTheCodesMessage() throws Exception {
        Host host = StandInHostFixture.host();
        AdminConfigScreen screen = open(host);
        EditBox channel = widget(screen, "leaderboardBotChannelIdField");
        String[][] cases = {
                {"winnerSkinDropChanceField", "1.5", "Winner drop chance must be between 0.0 and 1.0."},
                {"leaderboardBotIntervalField", "0.05", "Bot interval must be at least 0.1 hours."},
                {"leaderboardBotChannelIdField", "12ab", "Leaderboard channel ID must contain digits only."},
        };
        for (String[] wrong : cases) {
            // Each case breaks exactly one field, and the old value is put back afterward so the
            // next case fails only on its own rule.
            EditBox field = widget(screen, wrong[0]);
            String before = field.getValue();
            field.setValue(wrong[1]);
            press(screen, "Save");
            assertTrue(drawnText(screen).contains(wrong[2]), wrong[2]);
            // Invalid input keeps this same screen open, with the message shown in its render.
            assertEquals(screen, host.minecraft().screen);
            field.setValue(before);
        }
        press(screen, "Bot");
        // The required-channel rule applies only with the bot on, so the bot is switched on before
        // the channel is emptied.
        switchOn(screen, "Discord Bot");
        channel.setValue("");
        press(screen, "Save");
        assertTrue(drawnText(screen).contains("Leaderboard channel ID is required when the Discord bot is enabled."));
        assertEquals(screen, host.minecraft().screen);
    }

    @Test
    void resetRestoresThePageBackLeavesAndOthersMayNotSave() throws Exception {
        Host host = StandInHostFixture.host();
        String before = Files.readString(configFile(host));
        AdminConfigScreen screen = open(host);
        EditBox party = widget(screen, "maxPartyMembersField");
        // The value the screen opened with is what Reset must bring back.
        String original = party.getValue();
        party.setValue("30");
        press(screen, "Reset");
        assertEquals(original, party.getValue());
        party.setValue("30");
        // Back closes without saving; the unchanged file checked at the end confirms it wrote
        // nothing.
        press(screen, "Back");
        assertNull(host.minecraft().screen);

        ServerPlayer stranger = host.playerOrJoin("NoAdmin");
        // The packet goes straight from a player without admin rights, bypassing the screen, to
        // show the server itself refuses the save.
        Network.toServer(stranger, new SaveAdminConfigPacket(AdminConfigSnapshot.from(MercFrontCoreConfigManager.get())));
        assertTrue(stranger.drainReceived().contains("You do not have permission to edit FrontCore config."));
        // The file still matches what was read before the screen opened, so neither Back nor the
        // refused packet changed it.
        assertEquals(before, Files.readString(configFile(host)));
    }
}
