package dev.quadelix.mercfrontcore.util;

public final class AddonUtils {
    /**
     * The private constructor keeps this class from being instantiated.
     */
    private AddonUtils() {}
}
