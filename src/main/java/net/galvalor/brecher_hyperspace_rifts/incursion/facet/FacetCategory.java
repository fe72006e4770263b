package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.Objects;

/**
 * Thematic bucket a facet belongs to.
 */
public enum FacetCategory {
    COMBAT,
    SUSTAIN,
    ECONOMY,
    META;

    /**
     * Returns the canonical category for a sealed facet effect payload. Callers
     * should use this instead of hardcoding this mapping.
     *
     * @param effectSpec sealed effect payload to classify
     * @return canonical category for the payload
     */
    public static FacetCategory forEffect(final FacetEffectSpec effectSpec) {
        // A null payload fails here with a message that names effectSpec.
        Objects.requireNonNull(effectSpec, "effectSpec");
        // This switch over the sealed interface has no default. A new FacetEffectSpec variant will
        // not compile until it is mapped here. FacetEntry rejects any entry whose category differs
        // from this result.
        return switch (effectSpec) {
            case FacetEffectSpec.BetweenStageHealEffect ignored -> SUSTAIN;
            case FacetEffectSpec.CureEffect ignored -> SUSTAIN;
            case FacetEffectSpec.StatBoostEffect ignored -> COMBAT;
            case FacetEffectSpec.DamageMultiplierEffect ignored -> COMBAT;
            case FacetEffectSpec.CriticalRatioEffect ignored -> COMBAT;
            case FacetEffectSpec.StatusWardEffect ignored -> COMBAT;
            case FacetEffectSpec.CheerCostEffect ignored -> ECONOMY;
            case FacetEffectSpec.RerollCostEffect ignored -> ECONOMY;
            case FacetEffectSpec.CheerCapacityEffect ignored -> ECONOMY;
            case FacetEffectSpec.LootMultiplierEffect ignored -> ECONOMY;
            case FacetEffectSpec.ConditionalLootEffect ignored -> ECONOMY;
            case FacetEffectSpec.AnomalyRollModifierEffect ignored -> META;
        };
    }
}
