package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.Map;

/**
 * Gate inputs the roller consults when validating its picks. Null components
 * are replaced with empty defaults.
 *
 * @param boss             boss context for the roll
 * @param bucketCaps       per-{@link AnomalyCategory} ceilings
 * @param forbiddenPairs   forbidden-pair table
 */
public record AnomalyRollGates(
        BossRollContext boss,
        Map<AnomalyCategory, Integer> bucketCaps,
        AnomalyForbiddenPairs forbiddenPairs) {

    public AnomalyRollGates {
        // Nulls are swapped for empty defaults, so isNone() and any consumer can dereference every
        // component.
        boss = boss == null ? BossRollContext.EMPTY : boss;
        // Copying cuts links to the caller's map. Map.copyOf throws on null keys or values.
        bucketCaps = bucketCaps == null ? Map.of() : Map.copyOf(bucketCaps);
        // A null table means no forbidden pairs.
        forbiddenPairs = forbiddenPairs == null
                ? AnomalyForbiddenPairs.EMPTY : forbiddenPairs;
    }

    /** No gates. */
    public static final AnomalyRollGates NONE =
            new AnomalyRollGates(BossRollContext.EMPTY, Map.of(), AnomalyForbiddenPairs.EMPTY);

    /** @return true iff this struct is effectively empty (no boss data, no gates). */
    public boolean isNone() {
        // A null ability counts as no boss data. Any non-empty cap map or pair table makes this
        // false.
        return boss.types().isEmpty()
                && boss.themeTags().isEmpty()
                && boss.ability() == null
                && bucketCaps.isEmpty()
                && forbiddenPairs.pairs().isEmpty();
    }
}
