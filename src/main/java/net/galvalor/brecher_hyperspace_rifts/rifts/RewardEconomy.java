package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Reward-related per-tier economic constants.
 */
public final class RewardEconomy {
    private RewardEconomy() {
        // no instances
    }

    /**
     * Wipe floor for the tier.
     *
     * @param tier the tier
     * @return the wipe floor
     */
    public static int wipeFloor(RiftTier tier) {
        // The floor rises with tier, from 3 for FADING to 20 for CHAOTIC. A null tier throws
        // NullPointerException.
        return switch (tier) {
            case FADING -> 3;
            case STABLE -> 5;
            case UNSTABLE -> 8;
            case VOLATILE -> 12;
            case CHAOTIC -> 20;
        };
    }

    /**
     * Stage dust flat bonus: {@code 1} for the chaotic tier at stage index 4,
     * otherwise {@code 0}.
     *
     * @param tier        the tier
     * @param stageIndex  the stage index
     * @return flat bonus (0 if none)
     */
    public static int stageDustFlatBonus(RiftTier tier, int stageIndex) {
        // Both conditions must hold. Stage index 4 of any other tier gets 0, and so does any other
        // CHAOTIC stage.
        return (tier == RiftTier.CHAOTIC && stageIndex == 4) ? 1 : 0;
    }
}
