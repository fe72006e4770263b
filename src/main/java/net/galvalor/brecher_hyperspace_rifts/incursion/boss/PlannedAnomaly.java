package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

/** An anomaly modifier contributed to the run, with its severity, cost, reward delta and rank (default 1). */
public record PlannedAnomaly(
        String id, int severity, int budgetCost, int rewardDelta, int rank) {
    /**
     * Convenience form for the default rank of 1.
     */
    public PlannedAnomaly(String id, int severity, int budgetCost, int rewardDelta) {
        this(id, severity, budgetCost, rewardDelta, 1);
    }
}
