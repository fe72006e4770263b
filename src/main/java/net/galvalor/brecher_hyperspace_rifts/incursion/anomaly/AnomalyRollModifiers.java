/*
 * Bundles four roll adjustments, checked to be non-negative when constructed, with NONE as the
 * all-zero value.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/**
 * Modifiers for one anomaly roll. All values must be non-negative.
 */
public record AnomalyRollModifiers(int extraSlots, int extraRewardBudget,
                                   int requiredScalableSelections, int bonusRanks) {

    public static final AnomalyRollModifiers NONE = new AnomalyRollModifiers(0, 0, 0, 0);

    public AnomalyRollModifiers {
        // A single negative component rejects the whole record.
        if (extraSlots < 0 || extraRewardBudget < 0
                || requiredScalableSelections < 0 || bonusRanks < 0) {
            throw new IllegalArgumentException("anomaly roll modifiers must be non-negative");
        }
    }

    public boolean isNone() {
        // True only when all four are zero; for example, (0, 0, 0, 1) is not none.
        return extraSlots == 0
                && extraRewardBudget == 0
                && requiredScalableSelections == 0
                && bonusRanks == 0;
    }
}
