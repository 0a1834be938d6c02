/*
 * Sends the add-on's sync packets from the server to the host's local player, then reads the
 * result through the client's own drawing code. The checks cover the profile's display name, a
 * kill card, a name-tag event and a tab-list entry. sent delivers every payload before running
 * client tasks once, so all packets in a call are handled together. The tests cover a clan tag
 * with a kill-card frame, an empty tag with an unknown frame, and prefixes. One prefix already
 * contains the clan tag, which must then appear only once.
 */
package dev.quadelix.mercfrontcore.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.boehmod.blockfront.a;
import com.boehmod.blockfront.hJ;
import com.boehmod.blockfront.l;
import com.boehmod.blockfront.qo;
import com.boehmod.blockfront.client.render.BFRendering;
import com.boehmod.blockfront.client.render.nametag.BFPlayerNameTagRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.quadelix.mercfrontcore.StandInHostFixture;
import dev.quadelix.mercfrontcore.net.packet.PlayerClanTagSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerKillCardFrameSyncPacket;
import dev.quadelix.mercfrontcore.net.packet.PlayerPrefixSyncPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/** What the server sent about a player, shown by the host's client: names, name tags, the tab list, the kill card. */
class PlayerNamesAndKillCardTest {
    private static Minecraft sent(CustomPacketPayload... payloads) throws Exception {
        Host host = StandInHostFixture.host();
        // Each payload goes to the local player through PacketDistributor.sendToPlayer; the client
        // handles them when runTasks runs.
        for (CustomPacketPayload payload : payloads) {
            PacketDistributor.sendToPlayer(host.localPlayer(), payload);
        }
        host.minecraft().runTasks();
        return host.minecraft();
    }

    private static hJ profile(ServerPlayer player) {
        return a.a().profile(player.getUUID(), player.getScoreboardName());
    }

    private static List<GuiGraphics.Drawn> killCard(Minecraft minecraft, hJ killer) {
        GuiGraphics graphics = new GuiGraphics();
        // Returns every draw recorded into a new GuiGraphics, text and blits alike, so callers can
        // filter by kind.
        new qo(killer).a(minecraft, l.b(), l.b().a(), graphics, minecraft.font, 400, 240, 0.0F);
        return graphics.drawn();
    }

    private static String nameTag(Minecraft minecraft, ServerPlayer shown) {
        // This client-side player has the server player's UUID, so state synced for that UUID
        // applies to it.
        RemotePlayer player = new RemotePlayer(minecraft.level, shown.getUUID(), shown.getScoreboardName());
        RenderNameTagEvent event = new RenderNameTagEvent(player, Component.literal(shown.getScoreboardName()));
        new BFPlayerNameTagRenderer().method_1340(event, minecraft, l.b().a(), minecraft.player, player, l.b().a(), null, null);
        // The asserted strings show the &-colour codes removed, leaving only the visible text.
        return event.getContent().getString();
    }

    private static String tabEntry(Minecraft minecraft, ServerPlayer shown) {
        GuiGraphics graphics = new GuiGraphics();
        BFRendering.renderTabListEntry(new PoseStack(), minecraft, l.b(), l.b().a(), profile(shown), graphics, minecraft.font,
                l.b().a(), null, shown.getUUID(), Style.EMPTY, List.of(), 10.0F, 20.0F, 100.0F, 1.0F, 0xFFFFFFFF);
        // Only the text of the first recorded draw is taken, and the assertions treat it as the
        // entry's name.
        return graphics.drawn().get(0).text();
    }

    @Test
    void theClanTagTheServerSentComesOnceBeforeTheNameAndOnTheKillCardWithItsFrame() throws Exception {
        ServerPlayer killer = StandInHostFixture.host().playerOrJoin("Clanner");
        // The tag "&7[ABC&7]" must show as "[ABC]" in front of the name, with one space between.
        Minecraft minecraft = sent(new PlayerClanTagSyncPacket(killer.getUUID(), "&7[ABC&7]"),
                new PlayerKillCardFrameSyncPacket(killer.getUUID(), "neon_frame"));

        assertEquals("[ABC] Clanner", profile(killer).b().getString());
        List<GuiGraphics.Drawn> card = killCard(minecraft, profile(killer));
        assertTrue(card.stream().anyMatch(drawn -> drawn.kind().equals("text") && drawn.text().equals("[ABC] Clanner")));
        // There must be exactly one blit. The id neon_frame resolves to
        // testcosmetics:textures/frame/neon.png, drawn at 100,0 in a 200 by 43 box.
        assertEquals(List.of("blit \"testcosmetics:textures/frame/neon.png\" at 100,0 200x43"),
                card.stream().filter(drawn -> drawn.kind().equals("blit")).map(Object::toString).toList());
    }

    @Test
    void withoutATagOrAKnownFrameTheNameAndCardStayPlain() throws Exception {
        ServerPlayer killer = StandInHostFixture.host().playerOrJoin("Loner");
        // An empty tag adds nothing, and an unknown frame id draws no frame instead of failing.
        Minecraft minecraft = sent(new PlayerClanTagSyncPacket(killer.getUUID(), ""),
                new PlayerKillCardFrameSyncPacket(killer.getUUID(), "no_such_frame"));

        assertEquals("Loner", profile(killer).b().getString());
        assertTrue(killCard(minecraft, profile(killer)).stream().noneMatch(drawn -> drawn.kind().equals("blit")));
    }

    @Test
    void thePrefixTheServerSentComesBeforeTheNameOnNameTagsAndInTheTabList() throws Exception {
        Host host = StandInHostFixture.host();
        ServerPlayer vip = host.playerOrJoin("Vip");
        ServerPlayer plain = host.playerOrJoin("Plain");
        // The empty prefix leaves Plain's name tag and tab entry as the bare name.
        Minecraft minecraft = sent(new PlayerPrefixSyncPacket(vip.getUUID(), "&c[VIP] "), new PlayerPrefixSyncPacket(plain.getUUID(), ""));

        assertEquals("[VIP] Vip", nameTag(minecraft, vip));
        assertEquals("[VIP] Vip", tabEntry(minecraft, vip));
        assertEquals("Plain", nameTag(minecraft, plain));
        assertEquals("Plain", tabEntry(minecraft, plain));
        // A clan member's prefix, as the server builds it, carries the tag the name already shows.
        ServerPlayer member = host.playerOrJoin("Member");
        // Both packets are handled in one runTasks, and the clan tag arrives after the prefix.
        sent(new PlayerPrefixSyncPacket(member.getUUID(), "&c[VIP] &7&7[ABC&7]&7"), new PlayerClanTagSyncPacket(member.getUUID(), "&7[ABC&7]"));
        // The result holds the prefix's [VIP] and a single [ABC], not [VIP] [ABC] [ABC] Member.
        assertEquals("[VIP] [ABC] Member", nameTag(minecraft, member));
        assertEquals("[VIP] [ABC] Member", tabEntry(minecraft, member));
    }
}
