/*
 * Puts stage planning behind a single-method interface, so lambdas can implement it while callers
 * still pass facet context and a reroll count. The five-argument default ignores facetContext and
 * rerollCount and delegates to the three-argument plan. from() adapts a StagePlanner by sending
 * the two overloads to plan and planForStage.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.Objects;

import net.galvalor.brecher_hyperspace_rifts.incursion.boss.StagePlan;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.StagePlanner;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetPlanningContext;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;

@FunctionalInterface
public interface StagePlannerSeam {
    StagePlan plan(long runSeed, int stageIndex, RiftTierProfile profile);
    default StagePlan plan(
        long runSeed,
        int stageIndex,
        RiftTierProfile profile,
        FacetPlanningContext facetContext,
        int rerollCount
    ) {
        return plan(runSeed, stageIndex, profile);
    }

    static StagePlannerSeam from(final StagePlanner planner) {
        // A null planner fails when the seam is created, not on the first plan call.
        Objects.requireNonNull(planner, "planner");
        // An anonymous class is used instead of a lambda because both overloads have to be
        // overridden.
        return new StagePlannerSeam() {
            @Override public StagePlan plan(
                final long runSeed,
                final int stageIndex,
                final RiftTierProfile profile
            ) {
                return planner.plan(runSeed, stageIndex, profile);
            }

            @Override public StagePlan plan(
                final long runSeed,
                final int stageIndex,
                final RiftTierProfile profile,
                final FacetPlanningContext facetContext,
                final int rerollCount
            ) {
                return planner.planForStage(runSeed, stageIndex, profile, facetContext, rerollCount);
            }
        };
    }
}
