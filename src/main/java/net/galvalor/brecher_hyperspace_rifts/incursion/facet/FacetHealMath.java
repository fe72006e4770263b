package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

/**
 * Pure cap arithmetic for the facet-heal budget.
 *
 * <p>A grant is the requested fraction clipped to the remaining headroom
 * under the cap, never negative.
 */
public final class FacetHealMath {

    private FacetHealMath() {}

    /**
     * Computes the clipped fraction granted against the cap.
     *
     * @param usedFraction fraction already granted
     * @param requestedFraction fraction requested now
     * @param capFraction cumulative cap
     * @return the granted fraction, zero when the cap is already reached
     */
    public static float grant(final float usedFraction,
                              final float requestedFraction,
                              final float capFraction) {
        // For example, used 0.3, requested 0.5 and cap 0.6 grant 0.3. With used 0.7 the headroom
        // is -0.1, so the grant is 0. A negative request also yields 0.
        return Math.max(0f, Math.min(requestedFraction, capFraction - usedFraction));
    }
}
