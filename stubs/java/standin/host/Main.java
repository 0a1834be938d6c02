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
 */
package standin.host;

import com.boehmod.blockfront.a;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.discord.DiscordStandInServer;

public final class Main {
    private final Host host;
    private final DiscordStandInServer discord;
    private int discordPostsShown;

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
            discord = DiscordStandInServer.start(Integer.getInteger("standin.discord.port", 8765));
        } catch (java.net.BindException busy) {
            discord = DiscordStandInServer.start(0);
        }
        System.out.println("[discord] stand-in Discord API at " + discord.baseUrl());
        Host host = Host.start(runDir, System.out::println);
        Main console = new Main(host, discord);
        console.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.equals("quit")) {
                break;
            }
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

    private void run(ServerPlayer player, String line) throws InterruptedException {
        String[] words = line.split("\\s+");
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
