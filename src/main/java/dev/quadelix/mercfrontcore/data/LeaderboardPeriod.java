package dev.quadelix.mercfrontcore.data;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Locale;

/**
 * The spans a leaderboard can cover. A weekly or monthly board ranks the XP gained since the
 * span began; the all-time board ranks total XP.
 */
public enum LeaderboardPeriod {
    ALL_TIME("all_time"),
    MONTHLY("monthly"),
    WEEKLY("weekly");

    private final String id;

    LeaderboardPeriod(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** An unknown or missing id gives the all-time board. */
    public static LeaderboardPeriod fromId(String id) {
        if (id != null) {
            String normalized = id.trim().toLowerCase(Locale.ROOT);
            for (LeaderboardPeriod period : values()) {
                if (period.id.equals(normalized)) {
                    return period;
                }
            }
        }
        return ALL_TIME;
    }

    /** Names the span that contains the date, e.g. "weekly:2026-W51"; null for the all-time board. */
    public String spanKey(LocalDate date) {
        return switch (this) {
            case ALL_TIME -> null;
            case MONTHLY -> id + ":" + date.getYear() + "-" + date.getMonthValue();
            case WEEKLY -> id + ":" + date.get(IsoFields.WEEK_BASED_YEAR) + "-W" + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        };
    }
}
