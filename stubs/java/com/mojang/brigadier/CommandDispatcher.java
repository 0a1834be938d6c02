/* Stand-in for Brigadier, Mojang's command library (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree and its dispatch: a line (without the slash) is read word by word down the
 * tree, literals first, then arguments by their type; the command of the node reached runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.error() != null) {
                throw parse.error();
            }
            throw new CommandSyntaxException(parse.node() == root ? "Unknown or incomplete command" : "Incorrect argument for command",
                    reader.getString(), reader.getCursor());
        }
        Command<S> command = parse.node().getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        return command.run(parse.getContext());
    }

    /**
     * Reads the line as far as the tree allows. The reader stops at the word no child could read;
     * the error is the one that stopped it, if a child tried.
     */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandSyntaxException error = null;
        while (reader.canRead()) {
            int separator = reader.getCursor();
            if (node != root) {
                // One space, then at least one character of the next word.
                if (reader.peek() != ' ' || !reader.canRead(2)) {
                    break;
                }
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            Object value = null;
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                reader.setCursor(start);
                try {
                    value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
                    }
                    next = child;
                    break;
                } catch (CommandSyntaxException exception) {
                    error = exception;
                }
            }
            if (next == null) {
                reader.setCursor(node == root ? separator : start);
                break;
            }
            error = null;
            if (next instanceof ArgumentCommandNode) {
                arguments.put(next.getName(), value);
            }
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source, command, arguments), node, reader, error);
    }

    /**
     * Completions of the last word of the parsed line (the text after its last space), offered by
     * the children of the node that the words before it reach.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        ParseResults<S> head = parse(input.substring(0, Math.max(0, start - 1)), parse.getContext().getSource());
        if (head.getReader().canRead()) {
            return builder.buildFuture();
        }
        try {
            for (CommandNode<S> child : head.node().getChildren()) {
                child.listSuggestions(head.getContext(), builder);
            }
        } catch (CommandSyntaxException ignored) {
            // An argument that can't complete here offers nothing.
        }
        return builder.buildFuture();
    }
}
