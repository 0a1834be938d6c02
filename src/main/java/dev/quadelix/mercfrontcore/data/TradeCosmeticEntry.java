/*
 * Holds one tradeable gun skin or pattern, with a string key for identity.
 */
package dev.quadelix.mercfrontcore.data;

public record TradeCosmeticEntry(String gunId, String gunName, String value, double mint, Kind kind) {
    public enum Kind { SKIN, PATTERN }

    /**
     * Joins kind, gunId, value and mint with "|", leaving out gunName, e.g. PATTERN|g|tiger|0.5.
     */
    public String key() {
        return kind.name() + "|" + gunId + "|" + value + "|" + mint;
    }

}
