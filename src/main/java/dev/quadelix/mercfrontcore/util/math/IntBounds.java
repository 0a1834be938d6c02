package dev.quadelix.mercfrontcore.util.math;

/**
 * An inclusive range of ints. A range with only a lower bound reaches up to Integer.MAX_VALUE.
 */
public record IntBounds(int min, int max) {

    public IntBounds {
        if (min > max) {
            throw new IllegalArgumentException("min " + min + " is greater than max " + max);
        }
    }

    public static IntBounds of(int min, int max) {
        return new IntBounds(min, max);
    }

    public static IntBounds ofMin(int min) {
        return new IntBounds(min, Integer.MAX_VALUE);
    }

    /** The value moved to the nearest bound when it lies outside the range. */
    public int clamp(long value) {
        return (int) Math.max(this.min, Math.min(this.max, value));
    }
}
