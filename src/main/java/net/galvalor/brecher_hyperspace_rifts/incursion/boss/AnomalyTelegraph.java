package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.incursion.anomaly.AnomalyRegistry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;

/**
 * Derives the registered anomalies planned for an incursion stage. It reads the stage plan from
 * {@link StagePlanner#planForStage} with the given seed, so the same inputs yield the same set.
 */
public final class AnomalyTelegraph {

    private AnomalyTelegraph() {}

    /** A resolved anomaly for a stage, carrying its registry id and planned rank. */
    public record StageAnomalyRef(String id, int rank) {}

    /**
     * Returns an empty list when content is null, when stageIndex is outside the tier's default
     * profile stage count, or when planning throws. Otherwise the list keeps plan order.
     */
    public static List<StageAnomalyRef> stageAnomalyRefs(
            EncounterContentSnapshot content,
            RiftTier tier,
            long seed,
            int stageIndex,
            FacetPlanningContext facetContext,
            int rerollCount,
            class_2960 frozenSpecies) {
        if (content == null) return List.of();
        RiftTierProfile profile = RiftTierProfiles.defaultFor(tier);
        if (stageIndex < 0 || stageIndex >= profile.stageCount()) return List.of();
        try {
            // A non-null frozenSpecies selects the six-argument overload; null uses the
            // five-argument one.
            StagePlan plan = frozenSpecies != null
                    ? content.stagePlanner().planForStage(seed, stageIndex, profile, facetContext, rerollCount, frozenSpecies)
                    : content.stagePlanner().planForStage(seed, stageIndex, profile, facetContext, rerollCount);
            List<StageAnomalyRef> refs = new ArrayList<>();
            for (PlannedAnomaly pa : plan.anomalies()) {
                class_2960 rl = class_2960.method_12829(pa.id());
                // An id that does not parse, or that parses but is absent from AnomalyRegistry, is
                // dropped with no log.
                if (rl == null || AnomalyRegistry.get(rl).isEmpty()) continue;
                // Stores the parsed value's string form, not the raw pa.id().
                refs.add(new StageAnomalyRef(rl.toString(), pa.rank()));
            }
            return refs;
        } catch (Exception e) {
            // Any planning failure yields an empty list instead of propagating.
            Constants.LOG.warn("[ANOMALY-TELEGRAPH] failed to derive stage {} anomalies (tier={}, seed={}): {}",
                    stageIndex, tier, seed, e.toString());
            return List.of();
        }
    }
}
