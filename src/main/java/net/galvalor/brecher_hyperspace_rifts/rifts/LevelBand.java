package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Inclusive level band for a tier.
 *
 * <p>The compact constructor rejects reversed bands where
 * {@code minInclusive > maxInclusive}.</p>
 *
 * @param minInclusive the inclusive lower bound, must be &le; maxInclusive
 * @param maxInclusive the inclusive upper bound, must be &ge; minInclusive
 */
public record LevelBand(int minInclusive, int maxInclusive) {

    public LevelBand {
        // Equal bounds are accepted and give a one-level band. Negative levels are not rejected.
        if (minInclusive > maxInclusive) {
            throw new IllegalArgumentException(
                    "LevelBand minInclusive (" + minInclusive
                            + ") must be <= maxInclusive (" + maxInclusive + ")");
        }
    }
}
