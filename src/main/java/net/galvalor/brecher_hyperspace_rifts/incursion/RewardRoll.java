package net.galvalor.brecher_hyperspace_rifts.incursion;

import net.galvalor.brecher_hyperspace_rifts.rifts.RewardEconomy;
import net.galvalor.brecher_hyperspace_rifts.rifts.RewardTable;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;

/**
 * Pure, stateless dust-reward roll for an incursion stage.
 *
 * <p>Given the per-run seed, the incursion tier, the stage index, and the tier's
 * {@link RewardTable}, this returns the dust a stage is worth. The uniform
 * {@code [baseDustMin, baseDustMax]} range is drawn from a stage seed derived with
 * counter index {@code 0} and interval {@code 4}, so the roll is reproducible from
 * {@code (runSeed, tier, stageIndex)}.
 */
public final class RewardRoll {

    private RewardRoll() {}

    /**
     * Range roll, then the stage flat bonus, then the percentage delta (floored),
     * clamped to zero.
     *
     * @param runSeed             the per-run seed shared across the incursion
     * @param tier                the parent incursion's tier
     * @param stageIndex          0-based stage number; must be {@code >= 0}
     * @param table               the tier's reward table (supplies {@code baseDustMin} and {@code baseDustMax})
     * @param rewardDeltaPercent  percentage delta applied to the stage dust; {@code 0} = no change
     * @return the dust earned for the stage, never negative
     * @throws IllegalArgumentException if {@code stageIndex < 0}
     */
    public static long dustEarned(final long runSeed, final RiftTier tier, final int stageIndex,
                                  final RewardTable table, final int rewardDeltaPercent) {
        if (stageIndex < 0) {
            throw new IllegalArgumentException("stageIndex must be >= 0");
        }
        // Example: base 15, flat bonus 5, delta 20 gives preOverride 20, then 20 + floorDiv(400,
        // 100) = 24.
        final long base = rollBase(runSeed, tier, stageIndex, table);
        final long preOverride = base + RewardEconomy.stageDustFlatBonus(tier, stageIndex);
        // Percentage override via floor division — correct for negative dividends
        // (floor(27 * -50 / 100) = floor(-13.5) = -14, not -13). The result is
        // clamped at zero with Math.max.
        final long withDelta = preOverride + Math.floorDiv(preOverride * rewardDeltaPercent, 100L);
        // A delta of -100 or lower always floors to zero or less, so the clamp returns 0. For
        // example, 40 with -150 gives 40 - 60 = -20, clamped to 0.
        return Math.max(0L, withDelta);
    }

    /**
     * The raw base roll — the uniform {@code [min, max]} draw without the per-stage
     * flat bonus or percentage delta. A table with min == max returns the constant
     * without drawing from the RNG.
     */
    private static long rollBase(final long runSeed, final RiftTier tier, final int stageIndex,
                                 final RewardTable table) {
        final int min = table.baseDustMin();
        final int max = table.baseDustMax();
        if (min == max) {
            return min;
        }
        // The span is computed in long so that max - min + 1 cannot overflow int. Example: min 10,
        // max 20 gives span 11.
        final long span = ((long) max) - min + 1L;
        final long derived = RiftRng.deriveStageSeed(runSeed, tier, 0, stageIndex, 4);
        final SplitMix64 rng = new SplitMix64(derived);
        // The unsigned remainder keeps r in [0, span) even when nextLong is negative. With span 11
        // the result is 10 to 20 inclusive.
        final long r = Long.remainderUnsigned(rng.nextLong(), span);
        return min + r;
    }
}
