/*
 * Holds one draw candidate and validates it when constructed: the id must be non-empty and the
 * weight must not be negative.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

/** One weighted candidate in a draw table. */
public record WeightedEntry(String id, int weight) {
    public WeightedEntry {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("WeightedEntry id must not be null or empty");
        }
        // A weight of zero is accepted; WeightedDraw skips such entries when it draws.
        if (weight < 0) {
            throw new IllegalArgumentException(
                    "WeightedEntry weight must be >= 0, got: " + weight + " for id: " + id);
        }
    }
}
