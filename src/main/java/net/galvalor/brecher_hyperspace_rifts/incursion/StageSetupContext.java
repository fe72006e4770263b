/*
 * Immutable bundle of inputs for setting up one incursion stage, passed to PreStageSetupHook and
 * StageRaidFactory.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.StagePlan;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfile;

public record StageSetupContext(
    UUID incursionId,
    int stageIndex,
    RiftTier tier,
    RiftTierProfile profile,
    class_3218 raidLevel,
    List<UUID> onlinePartyIds,
    long runSeed,
    StagePlan stagePlan,
    UUID stageRaidId
) {

    public StageSetupContext {
        // The copy keeps later changes to the caller's list from showing through; List.copyOf
        // throws if the list or any id in it is null.
        onlinePartyIds = List.copyOf(onlinePartyIds);
        // Only stagePlan and stageRaidId are null-checked; incursionId, tier, profile and
        // raidLevel are accepted as given.
        Objects.requireNonNull(stagePlan, "StageSetupContext.stagePlan must not be null");
        Objects.requireNonNull(stageRaidId, "StageSetupContext.stageRaidId must not be null");
    }
}
