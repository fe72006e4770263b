package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.List;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Persistable plan for one incursion stage.
 *
 * <p>{@link StagePlanNbt} produces the matching NBT tag and the canonical
 * replan key in {@link StagePlanNbt#canonicalBytes}.
 *
 * @param schemaVersion    schema version, covered by the replan equality key
 * @param tier             the tier this plan was generated for
 * @param stageIndex       0-based index within the encounter's stage sequence
 * @param boss             the pre-resolved boss scaffolding for this stage
 * @param anomalyBudget    total budget available for anomalies this stage
 * @param anomalies        the rolled anomalies, in selection order
 * @param arenaReskin      the arena reskin descriptor
 * @param rewardDelta      reward adjustment for this stage
 * @param facetDraftOptions facet-draft option ids
 */
public record StagePlan(
        int schemaVersion,
        RiftTier tier,
        int stageIndex,
        PlannedBoss boss,
        int anomalyBudget,
        List<PlannedAnomaly> anomalies,
        ArenaReskin arenaReskin,
        int rewardDelta,
        List<String> facetDraftOptions
) {

    /** Current schema version; {@link StagePlanNbt#read} rejects any other. */
    public static final int SCHEMA_VERSION = 6;

    /**
     * Copying makes both lists unmodifiable and detached from the caller, so a plan's
     * canonicalBytes cannot change after construction. List.copyOf throws NullPointerException on
     * a null list or a null element.
     */
    public StagePlan {
        anomalies = List.copyOf(anomalies);
        facetDraftOptions = List.copyOf(facetDraftOptions);
    }
}
