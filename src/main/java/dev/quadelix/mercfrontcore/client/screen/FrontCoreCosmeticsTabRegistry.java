/*
 * Holds cosmetics tabs by id in a shared concurrent map and returns them in display order.
 * register() rejects incomplete tabs with IllegalArgumentException and keeps the first tab for
 * each id; all() returns a sorted snapshot.
 */
package dev.quadelix.mercfrontcore.client.screen;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class FrontCoreCosmeticsTabRegistry {
    private static final Map<String, CosmeticsTab> TABS = new ConcurrentHashMap<>();

    private FrontCoreCosmeticsTabRegistry() {
    }

    public static boolean register(CosmeticsTab tab) {
        if (tab == null || tab.id() == null || tab.id().isBlank()) {
            throw new IllegalArgumentException("Cosmetics tab requires a non-blank id.");
        }
        if (tab.title() == null || tab.title().isBlank()) {
            throw new IllegalArgumentException("Cosmetics tab requires a non-blank title.");
        }
        if (tab.screenFactory() == null) {
            throw new IllegalArgumentException("Cosmetics tab requires a screen factory.");
        }
        // putIfAbsent keeps the first registration, so a later tab with the same id is dropped and
        // false is returned.
        return TABS.putIfAbsent(tab.id(), tab) == null;
    }

    public static List<CosmeticsTab> all() {
        // Sorted by order ascending, with ties broken by title ignoring case; Stream.toList()
        // returns an unmodifiable list.
        return TABS.values().stream()
                .sorted(Comparator.comparingInt(CosmeticsTab::order).thenComparing(CosmeticsTab::title, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public record CosmeticsTab(String id, String title, int order, Function<Object, Object> screenFactory) {
    }
}
