package net.galvalor.brecher_hyperspace_rifts.rifts;

import java.util.Map;

import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyCategory;

/**
 * Per-tier per-category {@link AnomalyCategory} pick-count caps.
 */
public final class AnomalyBucketCaps {
    private AnomalyBucketCaps() {
        // no instances
    }

    /**
     * Returns the per-category pick caps for the given tier.
     *
     * @param tier the tier whose caps are requested
     * @return the per-category caps; never {@code null}
     */
    public static Map<AnomalyCategory, Integer> forTier(RiftTier tier) {
        // A switch expression over the enum must be exhaustive, so adding a RiftTier constant
        // fails to compile here until a case is added. A null tier throws NullPointerException.
        return switch (tier) {
            // Map.of returns an unmodifiable map, so callers cannot adjust caps. Caps never fall
            // as the tier rises: FADING and STABLE match, and only CHAOTIC has every category at
            // 2.
            case FADING -> Map.of(
                    AnomalyCategory.BEHAVIOR, 1,
                    AnomalyCategory.RULE, 1,
                    AnomalyCategory.FIELD, 1
            );
            case STABLE -> Map.of(
                    AnomalyCategory.BEHAVIOR, 1,
                    AnomalyCategory.RULE, 1,
                    AnomalyCategory.FIELD, 1
            );
            case UNSTABLE -> Map.of(
                    AnomalyCategory.BEHAVIOR, 1,
                    AnomalyCategory.RULE, 1,
                    AnomalyCategory.FIELD, 2
            );
            case VOLATILE -> Map.of(
                    AnomalyCategory.BEHAVIOR, 2,
                    AnomalyCategory.RULE, 1,
                    AnomalyCategory.FIELD, 2
            );
            case CHAOTIC -> Map.of(
                    AnomalyCategory.BEHAVIOR, 2,
                    AnomalyCategory.RULE, 2,
                    AnomalyCategory.FIELD, 2
            );
        };
    }
}
