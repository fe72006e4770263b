/*
 * Holds, for one run, how many times each facet id is active and the anomaly roll modifiers
 * planning should apply. The factories resolve raw id strings through FacetSession and copy the
 * session's anomaly modifier into an AnomalyRollModifiers. EMPTY stands for no facets and no
 * modifiers.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRollModifiers;

/**
 * Run-scoped facet context consumed by incursion planning.
 */
public record FacetPlanningContext(
        Map<class_2960, Integer> activeCounts,
        AnomalyRollModifiers anomalyRollModifiers) {
    public static final FacetPlanningContext EMPTY =
            new FacetPlanningContext(Map.of(), AnomalyRollModifiers.NONE);

    public FacetPlanningContext {
        // A null map becomes empty, and a non-null map is copied with Map.copyOf. Later changes to
        // the caller's map therefore do not show here, and a map holding a null key or value
        // throws instead.
        activeCounts = activeCounts == null ? Map.of() : Map.copyOf(activeCounts);
        anomalyRollModifiers = anomalyRollModifiers == null ? AnomalyRollModifiers.NONE : anomalyRollModifiers;
    }

    public static FacetPlanningContext of(List<String> activeFacetIds) {
        return forPosture(activeFacetIds, true);
    }

    /**
     * Build planning context from the active facet ids. With facet effects
     * disabled, count facts are kept but roll modifiers are cleared.
     */
    public static FacetPlanningContext forPosture(List<String> activeFacetIds,
            boolean facetEffectsEnabled) {
        FacetSession session = FacetSession.of(activeFacetIds == null ? List.of() : activeFacetIds);
        if (!facetEffectsEnabled) {
            return new FacetPlanningContext(session.activeCounts(), AnomalyRollModifiers.NONE);
        }
        FacetEffectSpec.AnomalyRollModifierEffect modifier = session.anomalyRollModifier();
        // Copies the session modifier field by field in this exact order. If either record's
        // component order changes, values would land in the wrong slots without a compile error.
        return new FacetPlanningContext(session.activeCounts(), new AnomalyRollModifiers(
                modifier.extraSlots(),
                modifier.extraRewardBudget(),
                modifier.requiredScalableSelections(),
                modifier.bonusRanks()));
    }
}
