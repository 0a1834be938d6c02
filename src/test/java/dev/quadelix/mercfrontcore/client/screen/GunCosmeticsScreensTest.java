/*
 * Drives the gun cosmetics screens through the host's client with clicks, typed characters and key
 * codes, and reads results back from widget labels and from what a render draws. Data is granted
 * on the server stores and sent to the client as a packet. The client applies it when its tasks
 * run, which happens before a screen opens. The effect of a selection on the server store or on
 * client data is likewise checked only after the tasks run. Tests cover skin and pattern pickers
 * with hover previews, the trade name field and inspect view, registered tabs, GUI scaling and
 * paging. The host and stores are shared, so lists may hold other tests' guns.
 */
package dev.quadelix.mercfrontcore.client.screen;

import static dev.quadelix.mercfrontcore.StandInHostFixture.THOMPSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.tQ;
import com.mojang.blaze3d.platform.Window;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.client.data.AddonClientData;
import dev.quadelix.mercfrontcore.client.widget.AutoCompleteTextFieldWidget;
import dev.quadelix.mercfrontcore.data.PlayerGunPatternStore;
import dev.quadelix.mercfrontcore.data.PlayerGunSkinStore;
import dev.quadelix.mercfrontcore.net.packet.PlayerGunSkinStatePacket;
import dev.quadelix.mercfrontcore.server.TradeManager;
import dev.quadelix.mercfrontcore.setup.CustomGunSkinIndex;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * The gun cosmetics screens opened as the pause menu will open them, and driven by clicks and keys
 * (the add-on test mod, TestCosmeticsAddon, gives bf:thompson the skin "jungle" and the patterns
 * "camo" and "stripes").
 */
class GunCosmeticsScreensTest {
    /** The open screen of the host's client. */
    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Renders the open screen with the mouse at x, y; returns what it drew. */
    private static GuiGraphics render(int mouseX, int mouseY) throws Exception {
        // A new GuiGraphics per call records only this frame's text and items, and the mouse
        // position decides which row counts as hovered.
        GuiGraphics graphics = new GuiGraphics();
        screen().render(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    private static List<String> labels() {
        // Every child is cast to AbstractWidget, so a screen holding another kind of child fails
        // here with ClassCastException.
        return screen().children().stream().map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    private static AbstractWidget widget(String label) {
        // Matches the whole label exactly and takes the first in child order; the error lists
        // every label to show what the screen held instead.
        return screen().children().stream().map(AbstractWidget.class::cast)
                .filter(widget -> widget.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label + " in " + labels()));
    }

    private static void click(AbstractWidget widget, int button) throws Exception {
        // Clicking one pixel inside the top-left corner lands within the widget whatever its size;
        // button 0 is the left mouse button and 1 the right.
        screen().mouseClicked(widget.getX() + 1, widget.getY() + 1, button);
    }

    private static void click(String label) throws Exception {
        click(widget(label), 0);
    }

    /** Clicks the list row of that label, paging on (the first ">") until it shows: other tests own guns too. */
    private static void clickRow(String label, int button) throws Exception {
        // Paging goes forward only, so the row must be on the current page or a later one; if ">"
        // turns inactive first, the lookup below throws with the labels shown.
        while (labels().stream().noneMatch(label::equals) && widget(">").active) {
            click(">");
        }
        click(widget(label), button);
    }

    @Test
    void skinListOpensThePickerAndShowsThePickAfterTheServersAnswer() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        PlayerGunSkinStore skins = PlayerGunSkinStore.getInstance();
        skins.grantPlayerSkin(dev.getUUID(), THOMPSON.toString(), "jungle");
        // Selecting default first makes the picker open with its marker on default, so the later
        // move to jungle can be seen.
        skins.selectPlayerSkin(dev.getUUID(), THOMPSON.toString(), "default");
        // The client learns of the grant only from this packet, and applies it when its tasks run.
        PacketDistributor.sendToPlayer(dev, skins.toPacket(dev.getUUID()));
        host.minecraft().runTasks();

        OwnedGunSkinsScreen list = new OwnedGunSkinsScreen(null);
        host.minecraft().setScreen(list);
        clickRow("thompson [default]", 0);
        assertInstanceOf(OwnedGunSkinSelectScreen.class, screen());
        // The "> " prefix marks the selected entry, and the paging arrows and Back follow the
        // entries.
        assertEquals(List.of("> default", "jungle", "<", ">", "Back"), labels());

        click("jungle");
        // The pick goes to the server, which updates its store; running the tasks lets the client
        // apply the answer before the labels are checked.
        host.minecraft().runTasks();
        assertEquals("jungle", skins.getPlayerSkins(dev.getUUID()).get(THOMPSON.toString()).selectedSkin());
        assertEquals(List.of("default", "> jungle", "<", ">", "Back"), labels());
        click("Back");
        // Back returns the very list instance the picker was opened from, which has refreshed its
        // row to the new pick.
        assertSame(list, screen());
        assertTrue(labels().contains("thompson [jungle]"), labels().toString());
    }

    @Test
    void noSkinsShowsTheEmptyText() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        // An empty packet clears the client's skins without touching the server store.
        PacketDistributor.sendToPlayer(dev, new PlayerGunSkinStatePacket(Map.of(), 0));
        host.minecraft().runTasks();
        host.minecraft().setScreen(new OwnedGunSkinsScreen(null));
        // The result is only recorded here and asserted after the next packet restores the client
        // data, so a failing check still leaves later tests their skins.
        boolean shown = render(0, 0).drawn().stream().anyMatch(drawn -> drawn.text().equals("You do not own any granted gun skins yet."));
        PacketDistributor.sendToPlayer(dev, PlayerGunSkinStore.getInstance().toPacket(dev.getUUID()));
        host.minecraft().runTasks();
        assertTrue(shown);
    }

    @Test
    void patternPickerShowsConditionHoverPreviewAndMovesTheMarker() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        PlayerGunPatternStore patterns = PlayerGunPatternStore.getInstance();
        // Conditions are given in percent: 88.0 shows as "(88%)" in the labels and reaches the
        // preview as 0.88.
        patterns.grantPlayerPattern(dev.getUUID(), THOMPSON.toString(), "camo", 88.0);
        patterns.grantPlayerPattern(dev.getUUID(), THOMPSON.toString(), "stripes", 12.0);
        patterns.selectPlayerPattern(dev.getUUID(), THOMPSON.toString(), "stripes");
        PacketDistributor.sendToPlayer(dev, patterns.toPacket(dev.getUUID()));
        host.minecraft().runTasks();

        host.minecraft().setScreen(new OwnedGunSkinsScreen(null));
        click("Patterns");
        clickRow("thompson [stripes (12%)]", 0);
        assertInstanceOf(OwnedGunPatternSelectScreen.class, screen());
        assertEquals(List.of("default", "camo (88%)", "> stripes (12%)", "<", ">", "Back"), labels());

        AbstractWidget camo = widget("camo (88%)");
        // Rendering with the mouse on the camo row previews camo, while rendering at 0, 0, over no
        // row, previews the selected stripes.
        ItemStack preview = render(camo.getX() + 1, camo.getY() + 1).items().get(0);
        assertEquals("camo", preview.get(tQ.T));
        assertEquals(0.88, preview.get(tQ.P), 1e-9);
        assertEquals("stripes", render(0, 0).items().get(0).get(tQ.T));

        click(camo, 0);
        // The marker moves on the click itself, before any task runs; the client data catches up
        // only after the tasks.
        assertEquals(List.of("default", "> camo (88%)", "stripes (12%)", "<", ">", "Back"), labels());
        host.minecraft().runTasks();
        assertEquals("camo", AddonClientData.getInstance().getOwnedGunPatterns().get(THOMPSON).selectedPattern());
    }

    @Test
    void aTypedCompletedNameAndEnterSendTheTradeCommand() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer partner = host.playerOrJoin("Quartermaster");
        host.minecraft().setScreen(new OwnedGunSkinsScreen(null));
        AutoCompleteTextFieldWidget field = (AutoCompleteTextFieldWidget) screen().children().stream()
                .filter(AutoCompleteTextFieldWidget.class::isInstance).findFirst().orElseThrow();

        // Clicking focuses the field so typed characters reach it.
        click(field, 0);
        "quarterm".chars().forEach(c -> screen().charTyped((char) c, 0));
        // With "quarterm" typed, the field draws the rest of the matching player name, "aster", as
        // a suggestion.
        assertTrue(render(0, 0).drawn().stream().anyMatch(drawn -> drawn.text().equals("aster")));
        // GLFW key 258 is Tab, which accepts the completion with the name's own capitals; 257
        // below is Enter.
        screen().keyPressed(258, 0, 0);
        assertEquals("Quartermaster", field.getValue());
        screen().keyPressed(257, 0, 0);

        // Enter sends the trade command and empties the field; denyInvite returning true proves an
        // invite from the local player to the partner was pending.
        assertEquals("", field.getValue());
        assertTrue(TradeManager.getInstance().denyInvite(partner.getUUID(), host.localPlayer().getUUID()));
    }

    @Test
    void aRightClickedTradeRowOpensTheInspectViewOfThatSkin() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        ServerPlayer partner = host.playerOrJoin("Inspector");
        PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), THOMPSON.toString(), "jungle");
        host.minecraft().setScreen(null);
        host.runCommand(dev, "fc trade Inspector");
        // With both players asking to trade each other, the trade screen opens on the client once
        // its tasks run.
        host.runCommand(partner, "fc trade Dev");
        host.minecraft().runTasks();
        TradeScreen trade = assertInstanceOf(TradeScreen.class, screen());

        // Button 1, a right click, on a row opens the inspect view of that skin.
        clickRow("thompson [jungle]", 1);
        assertInstanceOf(GunSkinInspectScreen.class, screen());
        assertEquals("thompson [jungle]", screen().getTitle().getString());
        // The first item drawn is the gun, carrying jungle as its applied custom skin.
        assertEquals(Optional.of("jungle"), CustomGunSkinIndex.getAppliedCustomSkinName(render(0, 0).items().get(0)));
        click("Back");
        assertSame(trade, screen());
        // X closes the trade, and the screen clears only once the client's tasks run.
        click("X");
        host.minecraft().runTasks();
        assertNull(screen());
    }

    @Test
    void aRegisteredTabAppearsAndOpensItsScreen() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        // The tab appears as a button labelled "Showcase"; its factory receives the list as
        // parent, which is where Back returns.
        FrontCoreCosmeticsTabRegistry.register(new FrontCoreCosmeticsTabRegistry.CosmeticsTab("test_showcase", "Showcase", 0,
                parent -> new GunSkinInspectScreen((Screen) parent, ItemStack.EMPTY, Component.literal("Showcase"))));
        OwnedGunSkinsScreen list = new OwnedGunSkinsScreen(null);
        host.minecraft().setScreen(list);

        click("Showcase");
        assertEquals("Showcase", screen().getTitle().getString());
        click("Back");
        assertSame(list, screen());
    }

    /** A screen laid out for more than the window's GUI lowers the GUI scale while it is open, and fits the window. */
    @Test
    void aScreenLowersTheGuiScaleToFitTheWindowUntilItCloses() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        Window window = host.minecraft().getWindow();
        host.minecraft().setScreen(new OwnedGunSkinsScreen(null));

        // While this screen is open the scale is 1, and closing it sets the scale back to 2.
        assertEquals(1, window.getGuiScale());
        assertEquals(List.of(window.getGuiScaledWidth(), window.getGuiScaledHeight()), List.of(screen().width, screen().height));
        for (Object child : screen().children()) {
            AbstractWidget widget = (AbstractWidget) child;
            // Every widget must end within the screen's width and height, so nothing is placed
            // outside the window.
            assertTrue(widget.getX() + widget.getWidth() <= screen().width && widget.getY() + widget.getHeight() <= screen().height, labels().toString());
        }
        host.minecraft().setScreen(null);
        assertEquals(2, window.getGuiScale());
    }

    /** Rows fill a page of the screen's height: the arrows stop at the ends. */
    @Test
    void pagingStopsAtTheFirstAndLastPage() throws Exception {
        Host host = StandInHostFixture.hostWithThompson();
        ServerPlayer dev = host.localPlayer();
        for (int i = 0; i < 20; i++) {
            ResourceLocation gun = ResourceLocation.fromNamespaceAndPath("bf", "paging_gun_" + i);
            // The item registry outlives each test, so a gun already registered earlier is not
            // registered again.
            if (!BuiltInRegistries.ITEM.containsKey(gun)) {
                BuiltInRegistries.ITEM.register(gun, new Item());
            }
            // These twenty guns, plus any skins from other tests, must fill more than one page, as
            // asserted below.
            PlayerGunSkinStore.getInstance().grantPlayerSkin(dev.getUUID(), gun.toString(), "desert");
        }
        PacketDistributor.sendToPlayer(dev, PlayerGunSkinStore.getInstance().toPacket(dev.getUUID()));
        host.minecraft().runTasks();

        host.minecraft().setScreen(new OwnedGunSkinsScreen(null));
        // Rows are the labels ending in "]", counted on the first page, which is full whenever
        // there are several pages.
        long rowsPerPage = labels().stream().filter(label -> label.endsWith("]")).count();
        // Ceiling division: for 21 skins and 10 rows per page, (21 + 9) / 10 gives 3 pages.
        int pages = (int) ((AddonClientData.getInstance().getOwnedGunSkins().size() + rowsPerPage - 1) / rowsPerPage);
        assertTrue(pages > 1);
        assertFalse(widget("<").active);
        // Pressing ">" one time fewer than the page count reaches the last page, and ">" must be
        // active before each press.
        for (int page = 1; page < pages; page++) {
            assertTrue(widget(">").active);
            click(">");
        }
        assertFalse(widget(">").active);
        assertTrue(widget("<").active);
        long rowsOnLastPage = labels().stream().filter(label -> label.endsWith("]")).count();
        // The last page holds the remainder: 21 - 10 * 2 leaves 1 row.
        assertEquals(AddonClientData.getInstance().getOwnedGunSkins().size() - rowsPerPage * (pages - 1), rowsOnLastPage);
    }
}
