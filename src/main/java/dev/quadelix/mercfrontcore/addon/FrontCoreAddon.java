/*
 * Identity an addon reports: a required id, a display name, and a version that defaults to an
 * empty string.
 */
package dev.quadelix.mercfrontcore.addon;

public interface FrontCoreAddon {
    String addonId();
    String displayName();

    default String version() {
        return "";
    }
}
