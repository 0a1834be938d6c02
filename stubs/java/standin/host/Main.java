/*
 * Part of the stand-in host (stubs/, not part of the mod). The start command: runs the host with the
 * mod, then reads standard input one line at a time as the local player's chat box.
 *
 *   /<command>            a command of the local player       <text>     chat
 *   as <name> <line>      the same for another player, who joins first if not online
 *   tick <n>              advances the game                   quit       stops the server
 * and, for player input that is no chat line:
 *   game join <mode> <map> | game leave    the player enters or leaves a stand-in game of the game-mode mod
 *   swap                  the off-hand swap key               spawn      spawns an entity and prints its id
 *   use <id|self>         interacts with an entity            kill <id>  removes an entity
 *   xp <n>                the game-mode mod gives the player n XP in all
 *   logout                another player (as <name> logout) leaves the server
 * and, for the local client's screens:
 *   pause                 opens the game menu (the player's Escape in game)
 *   screen                renders it and prints its title, widgets and the text it drew
 *   click <label> [right] clicks the widget of that label     type <text>  types the text
 *   click <label> #<n> [right]  the n-th widget of that label, in screen order (rows of a list)
 *   key <name>            presses a key: enter, escape, tab, backspace, a letter or a digit
 */
package standin.host;

import com.boehmod.blockfront.a;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.discord.DiscordStandInServer;

public final class Main {
    private final Host host;
    private final DiscordStandInServer discord;
    private int discordPostsShown;
    /** Where the mouse is: the centre of the last widget clicked. */
    private double mouseX = -1;
    private double mouseY = -1;

    private Main(Host host, DiscordStandInServer discord) {
        this.host = host;
        this.discord = discord;
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        // The stand-in for Discord's API, on this machine; the config's discordApiBaseUrl points a
        // bot at it.
        DiscordStandInServer discord;
        try {
            discord = DiscordStandInServer.start(8765);
        } catch (java.net.BindException busy) {
            discord = DiscordStandInServer.start(0);
        }
        System.out.println("[discord] stand-in Discord API at " + discord.baseUrl());
        Host host = Host.start(runDir, System.out::println);
        Main console = new Main(host, discord);
        console.flush();
        // Standard input is read on its own thread, so that the server thread runs its queued tasks
        // (and the console prints what they bring) while it waits for the next line.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String read; (read = in.readLine()) != null; ) {
                    lines.add(read);
                }
            } catch (java.io.IOException ignored) {
                // the end of input
            }
            lines.add("quit");
        }, "console input");
        reader.setDaemon(true);
        reader.start();
        for (String line; !(line = nextLine(lines, host, console)).equals("quit"); ) {
            if (!line.isEmpty()) {
                System.out.println("> " + line);
                console.run(host.localPlayer(), line);
                console.flush();
            }
        }
        host.stop();
        console.flush();
        discord.close();
        System.out.println("[server] stopped");
    }

    /** The next input line, stripped; until it comes, the server runs its queued tasks. */
    private static String nextLine(BlockingQueue<String> lines, Host host, Main console) throws InterruptedException {
        String line;
        while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null) {
            host.server().runAllTasks();
            console.flush();
        }
        return line.strip();
    }

    private void run(ServerPlayer player, String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        if (player != host.localPlayer() && List.of("pause", "screen", "click", "type", "key").contains(words[0])) {
            System.out.println("[screen] only the local client (" + Host.LOCAL_PLAYER + ") has screens");
            return;
        }
        switch (words[0]) {
            case "as" -> {
                if (words.length < 3) {
                    System.out.println("usage: as <name> <line>");
                    return;
                }
                run(host.playerOrJoin(words[1]), line.substring(line.indexOf(words[2], 3 + words[1].length())));
            }
            case "tick" -> host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "game" -> {
                if (words.length >= 4 && words[1].equals("join")) {
                    host.joinGame(player, words[2], words[3]);
                    System.out.println("[game] " + player.getScoreboardName() + " joined " + words[2] + " on " + words[3]);
                } else if (words.length >= 2 && words[1].equals("leave")) {
                    host.leaveGame(player);
                    System.out.println("[game] " + player.getScoreboardName() + " left the game");
                } else {
                    System.out.println("usage: game join <mode> <map> | game leave");
                }
            }
            case "logout" -> {
                if (player == host.localPlayer()) {
                    System.out.println("usage: as <name> logout (the local player stays)");
                    return;
                }
                host.leave(player);
                System.out.println("[server] " + player.getScoreboardName() + " logged out");
            }
            case "swap" -> {
                host.swapOffhand(player);
                System.out.println("[inventory] " + player.getScoreboardName() + ": " + player.getInventory());
            }
            case "xp" -> {
                a.a().a(player).setExp(Integer.parseInt(words[1]));
                System.out.println("[xp] " + player.getScoreboardName() + " has " + words[1] + " XP in the game-mode mod");
            }
            case "spawn" -> System.out.println("[entity] spawned " + host.spawnEntity().getId());
            case "kill" -> {
                Entity entity = host.server().overworld().getEntity(Integer.parseInt(words[1]));
                if (entity != null) {
                    entity.discard();
                }
                System.out.println("[entity] " + words[1] + (entity != null ? " removed" : " not found"));
            }
            case "use" -> {
                int id = words[1].equals("self") ? player.getId() : Integer.parseInt(words[1]);
                Entity target = host.server().overworld().getEntity(id);
                int before = target == null ? 0 : target.interactions;
                host.interact(player, id);
                boolean handled = target != null && target.interactions > before;
                System.out.println("[use] entity " + id + ": " + (handled ? "interaction handled" : "interaction dropped"));
            }
            case "pause" -> host.minecraft().setScreen(new PauseScreen(true));
            case "screen" -> printScreen();
            case "click" -> {
                if (words.length < 2) {
                    System.out.println("usage: click <label> [right]");
                    return;
                }
                boolean right = words.length > 2 && words[words.length - 1].equals("right");
                String label = line.substring(6, right ? line.length() - 6 : line.length()).strip();
                java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+) #(\\d+)").matcher(label);
                click(nth.matches() ? nth.group(1) : label, right ? 1 : 0, nth.matches() ? Integer.parseInt(nth.group(2)) : 0);
            }
            case "type" -> {
                Screen screen = host.minecraft().screen;
                if (screen != null) {
                    line.substring(Math.min(line.length(), 5)).chars().forEach(c -> screen.charTyped((char) c, 0));
                }
            }
            case "key" -> {
                int code = keyCode(words.length > 1 ? words[1] : "");
                Screen screen = host.minecraft().screen;
                if (code < 0) {
                    System.out.println("usage: key enter|escape|tab|backspace|<letter>|<digit>");
                } else if (screen != null) {
                    screen.keyPressed(code, 0, 0);
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    host.runCommand(player, line);
                } else {
                    host.server().getPlayerList().getPlayers()
                            .forEach(listener -> listener.receive("<" + player.getScoreboardName() + "> " + line));
                }
            }
        }
    }

    /** Renders the open screen with the mouse where it is, and returns what was drawn. */
    private GuiGraphics render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        return graphics;
    }

    /** A widget's label: the text it draws (a button its message, a text field its value or hint), else its message. */
    private String label(AbstractWidget widget) {
        GuiGraphics graphics = new GuiGraphics();
        widget.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
        StringBuilder label = new StringBuilder();
        graphics.drawn().stream().filter(drawn -> drawn.kind().equals("text")).forEach(drawn -> label.append(drawn.text()));
        // An icon draws no text: its message names it, as a player's tooltip would.
        return label.isEmpty() ? widget.getMessage().getString() : label.toString();
    }

    private List<AbstractWidget> widgets(Screen screen) {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                widgets.add(widget);
            }
        }
        return widgets;
    }

    private void printScreen() {
        Screen screen = host.minecraft().screen;
        com.mojang.blaze3d.platform.Window window = host.minecraft().getWindow();
        String windowSize = "window " + window.getWidth() + "x" + window.getHeight() + " at GUI scale " + (int) window.getGuiScale() + ": "
                + window.getGuiScaledWidth() + "x" + window.getGuiScaledHeight();
        if (screen == null) {
            System.out.println("[screen] none open (" + windowSize + ")");
            return;
        }
        GuiGraphics graphics = render(screen);
        System.out.println("[screen] \"" + screen.getTitle().getString() + "\" (" + screen.getClass().getSimpleName() + ", "
                + screen.width + "x" + screen.height + "; " + windowSize + ")");
        for (AbstractWidget widget : widgets(screen)) {
            System.out.println("  " + widget.getClass().getSimpleName() + " \"" + label(widget) + "\" at " + widget.getX() + ","
                    + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? "" : " inactive")
                    + (widget.isFocused() ? " focused" : ""));
        }
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind().equals("text") || drawn.kind().equals("item")) {
                System.out.println("  drew " + drawn);
            }
        }
    }

    /** Clicks the widget of that label, or else the only one whose label contains it, at its centre. */
    private void click(String label, int button, int nth) {
        Screen screen = host.minecraft().screen;
        if (screen == null) {
            System.out.println("[screen] none open");
            return;
        }
        render(screen);
        List<AbstractWidget> widgets = widgets(screen);
        List<AbstractWidget> found = widgets.stream().filter(widget -> label(widget).equals(label)).toList();
        if (found.isEmpty()) {
            found = widgets.stream().filter(widget -> label(widget).contains(label)).toList();
        }
        GuiGraphics.Drawn drawnButton = render(screen).drawn().stream()
                .filter(drawn -> drawn.kind().equals("text") && drawn.text().equals(label)).findFirst().orElse(null);
        if (found.isEmpty() && drawnButton != null) {
            // A button the screen draws itself rather than as a widget (a dialog's): clicked where its text is.
            mouseX = drawnButton.x() + drawnButton.width() / 2.0;
            mouseY = drawnButton.y() + drawnButton.height() / 2.0;
            screen.mouseClicked(mouseX, mouseY, button);
            screen.mouseReleased(mouseX, mouseY, button);
            return;
        }
        if (nth > 0 && nth <= found.size()) {
            found = List.of(found.get(nth - 1));
        }
        if (found.size() != 1) {
            System.out.println("[screen] " + (found.isEmpty() ? "no" : found.size()) + " widgets labelled \"" + label + "\"");
            return;
        }
        AbstractWidget widget = found.get(0);
        mouseX = widget.getX() + widget.getWidth() / 2.0;
        mouseY = widget.getY() + widget.getHeight() / 2.0;
        screen.mouseClicked(mouseX, mouseY, button);
        screen.mouseReleased(mouseX, mouseY, button);
    }

    /** The GLFW key code of a key name, or -1. */
    private static int keyCode(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "enter" -> 257;
            case "escape" -> 256;
            case "tab" -> 258;
            case "backspace" -> 259;
            default -> key.length() == 1 && Character.isLetterOrDigit(key.charAt(0)) ? Character.toUpperCase(key.charAt(0)) : -1;
        };
    }

    /** Prints what each player received, and the local client's chat box. */
    private void flush() {
        host.minecraft().runTasks();
        for (ServerPlayer player : host.server().getPlayerList().getPlayers()) {
            player.drainReceived().forEach(line -> System.out.println("[" + player.getScoreboardName() + " receives] " + line));
        }
        host.drainClientChat().forEach(line -> System.out.println("[" + Host.LOCAL_PLAYER + " chat] " + line));
        List<DiscordStandInServer.Post> posts = discord.posts();
        for (DiscordStandInServer.Post post : posts.subList(discordPostsShown, posts.size())) {
            System.out.println("[discord #" + post.channelId() + "] " + post.content().replace("\n", "\n    "));
        }
        discordPostsShown = posts.size();
    }
}
