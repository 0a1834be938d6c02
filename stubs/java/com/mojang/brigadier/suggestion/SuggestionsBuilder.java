/* Stand-in for Brigadier, Mojang's command library (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the input from start on (the word being typed). */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    /** What is typed of the word so far. */
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    /** Offers the text, unless it is exactly what is typed already. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) {
            result.add(new Suggestion(start, text));
        }
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
