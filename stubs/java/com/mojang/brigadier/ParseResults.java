/* Stand-in for Brigadier, Mojang's command library (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * A parsed command line: the context (source and arguments), the node reached, the reader left
 * where parsing stopped, and the error that stopped it early (null when none did).
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final StringReader reader;
    private final CommandSyntaxException error;

    ParseResults(CommandContext<S> context, CommandNode<S> node, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.node = node;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    public StringReader getReader() {
        return reader;
    }

    CommandNode<S> node() {
        return node;
    }

    CommandSyntaxException error() {
        return error;
    }
}
