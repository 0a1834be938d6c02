/* Stand-in for Brigadier, Mojang's command library (stubs/, not part of the mod): only the members the mod calls. */
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for the word being typed. */
public class Suggestions {
    private final List<Suggestion> list;

    Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
