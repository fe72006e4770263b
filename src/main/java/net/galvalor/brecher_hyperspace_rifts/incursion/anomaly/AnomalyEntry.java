package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * The static metadata for one anomaly. {@link AnomalyEffectSpec} carries the
 * per-handler parameters. Immutable.
 *
 * @param conflictGroup nullable mutual-exclusion tag
 * @param weight        selection weight, {@code >= 0}
 * @param minimumTier   nullable tier gate
 * @param maxRank       the upper bound on this anomaly's rank, {@code >= 1}.
 *                      {@code 1} makes it flat; a higher value lets
 *                      {@code effectSpec.atRank} scale it.
 */
public record AnomalyEntry(
        class_2960 id,
        AnomalyCategory category,
        AnomalySeverity severity,
        String conflictGroup,
        int rewardDelta,
        AnomalyEffectSpec effectSpec,
        boolean required,
        int weight,
        RiftTier minimumTier,
        int maxRank,
        Set<String> trivializedWhenBossType,
        Set<String> themeAffinities) {

    /**
     * Null checks run first, so the error messages below can include the id.
     */
    public AnomalyEntry {
        Objects.requireNonNull(id, "AnomalyEntry.id must not be null");
        Objects.requireNonNull(category, "AnomalyEntry.category must not be null");
        Objects.requireNonNull(severity, "AnomalyEntry.severity must not be null");
        Objects.requireNonNull(effectSpec, "AnomalyEntry.effectSpec must not be null");
        if (weight < 0) {
            throw new IllegalArgumentException(
                    "AnomalyEntry.weight must be >= 0, got: " + weight + " for id: " + id);
        }
        if (maxRank < 1) {
            throw new IllegalArgumentException(
                    "AnomalyEntry.maxRank must be >= 1, got: " + maxRank + " for id: " + id);
        }
        // Sorting through a TreeSet and then copying into a LinkedHashSet gives equal contents the
        // same iteration order, whatever set type the caller passed. Null or empty input becomes a
        // shared empty set.
        trivializedWhenBossType = canonicalSortedSet(trivializedWhenBossType);
        themeAffinities = canonicalSortedSet(themeAffinities);
    }

    /** Simple constructor: flat ({@code maxRank == 1}) with no boss-type or theme
     * metadata. */
    public AnomalyEntry(class_2960 id, AnomalyCategory category, AnomalySeverity severity,
                        String conflictGroup, int rewardDelta, AnomalyEffectSpec effectSpec,
                        boolean required, int weight, RiftTier minimumTier) {
        // Goes through the canonical constructor, so the same validation and set canonicalisation
        // still apply.
        this(id, category, severity, conflictGroup, rewardDelta, effectSpec, required, weight,
                minimumTier, 1, Set.of(), Set.of());
    }

    /** Reward added per rank above 1. */
    public static final int RANK_REWARD_STEP = 10;

    /** @return this anomaly's {@code rewardDelta} at {@code rank} (clamped into
     *          {@code [1, maxRank]}); a {@code maxRank} of 1 ignores the argument. */
    public int rewardDeltaAtRank(int rank) {
        // With rewardDelta 10 and maxRank 5: rank 3 gives 10 + 2*10 = 30, rank 9 clamps to 5 and
        // gives 50, and rank 0 or below gives 10.
        int clamped = Math.max(1, Math.min(rank, maxRank));
        return rewardDelta + (clamped - 1) * RANK_REWARD_STEP;
    }

    /** True for the {@link AnomalyCategory#META} bucket. */
    public boolean isMeta() {
        return category == AnomalyCategory.META;
    }

    /**
     * This anomaly with its {@link #effectSpec()} compiled {@code atRank(rank)}.
     * {@code rank} is clamped to {@code [1, maxRank]}. If the scaled effect is the
     * same instance as the current one, this anomaly is returned unchanged. The
     * {@link #rewardDelta()} is kept as is.
     */
    public AnomalyEntry atRank(int rank) {
        int clamped = Math.max(1, Math.min(rank, maxRank));
        AnomalyEffectSpec scaled = effectSpec.atRank(clamped);
        // This is an identity check, not equals. A spec that returns itself skips the copy.
        if (scaled == effectSpec) {
            return this;
        }
        return new AnomalyEntry(id, category, severity, conflictGroup,
                rewardDelta, scaled, required, weight, minimumTier, maxRank,
                trivializedWhenBossType, themeAffinities);
    }

    private static Set<String> canonicalSortedSet(Set<String> in) {
        if (in == null || in.isEmpty()) return Collections.emptySet();
        // A TreeSet uses natural ordering, so a null element throws here, and duplicates collapse.
        return Collections.unmodifiableSet(new LinkedHashSet<>(new TreeSet<>(in)));
    }
}
