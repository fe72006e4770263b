package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Reward table for a tier.
 *
 * @param baseDustMin       minimum base rift dust
 * @param baseDustMax       maximum base rift dust
 * @param chargeFlatAmount  the flat charge amount
 */
public record RewardTable(int baseDustMin, int baseDustMax, int chargeFlatAmount) {

    /**
     * Compact constructor enforcing invariants.
     *
     * <p>{@code baseDustMin} must be non-negative and not exceed
     * {@code baseDustMax}; {@code chargeFlatAmount} must be non-negative.</p>
     *
     * @param baseDustMin      minimum base rift dust drop, non-negative
     * @param baseDustMax      maximum base rift dust drop, {@code >= baseDustMin}
     * @param chargeFlatAmount flat charge amount, non-negative
     * @throws IllegalArgumentException if any field violates the invariants
     */
    public RewardTable {
        if (baseDustMin < 0) {
            throw new IllegalArgumentException(
                    "RewardTable baseDustMin must be >= 0, got: " + baseDustMin);
        }
        // This runs after the min check, so passing both checks means baseDustMax is also
        // non-negative. Min equal to max is allowed and fixes the drop, e.g. (5, 5, 0).
        if (baseDustMin > baseDustMax) {
            throw new IllegalArgumentException(
                    "RewardTable baseDustMin (" + baseDustMin
                            + ") must be <= baseDustMax (" + baseDustMax + ")");
        }
        if (chargeFlatAmount < 0) {
            throw new IllegalArgumentException(
                    "RewardTable chargeFlatAmount must be >= 0, got: " + chargeFlatAmount);
        }
    }
}
