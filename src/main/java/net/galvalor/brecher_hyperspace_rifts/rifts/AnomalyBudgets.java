package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Reference data for anomaly budget policy. Stateless utilities only.
 */
public final class AnomalyBudgets {
    private AnomalyBudgets() {
        // no instances
    }

    /**
     * Reward-delta budget by tier (percent).
     *
     * @param tier the tier
     * @return percent boost
     */
    public static int rewardDeltaBudgetPercent(RiftTier tier) {
        // The budget grows with tier and is 0 for FADING, so the lowest tier adds no reward. A
        // null tier throws NullPointerException.
        return switch (tier) {
            case FADING -> 0;
            case STABLE -> 15;
            case UNSTABLE -> 40;
            case VOLATILE -> 80;
            case CHAOTIC -> 120;
        };
    }
}
