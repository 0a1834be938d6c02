/*
 * Immutable pair of a loadout's primary and secondary item strings.
 */
package dev.quadelix.mercfrontcore.data;

public record LoadoutData(String primaryItem, String secondaryItem) {

}
