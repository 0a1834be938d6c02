/* Stand-in for Minecraft (stubs/, not part of the mod): only the members the mod calls. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server's commands: the dispatcher the mods register into, and running a player's command line. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, with or without its slash; what fails is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            // As in the game: the message, then the line up to where it failed, the rest, and the mark.
            source.sendFailure(Component.literal(exception.getRawMessage()));
            if (exception.getInput() != null && exception.getCursor() >= 0) {
                int cursor = Math.min(exception.getInput().length(), exception.getCursor());
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + exception.getInput().substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Command exception: /{}", line, exception);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
