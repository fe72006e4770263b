/*
 * Keeps server-side overrides that sit on top of a captured configuration snapshot. These are
 * failure-injection flags, level and entity references, optional feature toggles and nullable
 * tuning values. Every public method runs the injected threadCheck before touching any field, so
 * reads and writes follow the same thread rule. A null wrapper field means no override:
 * anomalySystemEnabled, riftAutoSpawnerEnabled, spawner and effective then fall back to the value
 * the caller passes in. clear returns every field to the state a new instance starts with.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.galvalor.brecher_hyperspace_rifts.config.IncursionConfig;

public final class RuntimeOverrides {
    /**
     * Runs first in every public method, including the read-only merge methods and clear; it is
     * expected to throw to reject a call made from the wrong thread.
     */
    private final Runnable threadCheck;
    private class_3218 raidLevel;
    private class_3218 arenaProtectionLevel;
    /**
     * Primitive flags default to false and clear sets them back to false; unlike the boxed fields
     * they have no separate "unset" state.
     */
    private boolean forceConvergenceBossSpawnFailure;
    private boolean forceIncursionPersistFailure;
    private boolean forceOmenPersistFailure;
    private boolean forceStagePlanFailure;
    private boolean forceRaidCreateFailure;
    /**
     * Boxed so null can mean "defer to the captured value" supplied to the matching *Enabled
     * method.
     */
    private Boolean anomalySystem;
    private Boolean riftAutoSpawner;
    /**
     * The tuning fields from here through convergenceSealGraceTicks have setters only; they are
     * read back solely through effective, where null keeps the base snapshot's value.
     */
    private Long betweenStageSettleTicks;
    private Long betweenStageCountdownTicks;
    private Long completionLobbyTicks;
    private IncursionConfig.FacetVoteMode facetVoteMode;
    private Long facetDraftWindowTicks;
    private Float facetHealCapFraction;
    private Integer convergenceMaxParticipants;
    private Integer convergenceMaxCatches;
    private Integer convergenceMaxCheers;
    private Long convergenceCooldownTicks;
    private Long convergenceWeakenedWindowTicks;
    private Long convergenceSealGraceTicks;
    private class_1297 lastSpawnedEntity;
    /**
     * The only field spawner applies; when it is null, spawner hands back its argument unchanged.
     */
    private Integer riftPoolSize;

    /**
     * requireNonNull fails at construction, so later accessors cannot fail with a
     * NullPointerException at threadCheck.run().
     */
    public RuntimeOverrides(Runnable threadCheck) {
        this.threadCheck = Objects.requireNonNull(threadCheck, "threadCheck");
    }

    public class_3218 raidLevel() { threadCheck.run(); return raidLevel; }
    public void raidLevel(class_3218 value) { threadCheck.run(); raidLevel = value; }

    public class_3218 arenaProtectionLevel() {
        threadCheck.run(); return arenaProtectionLevel;
    }
    public void arenaProtectionLevel(class_3218 value) {
        threadCheck.run(); arenaProtectionLevel = value;
    }

    public boolean forceConvergenceBossSpawnFailure() {
        threadCheck.run(); return forceConvergenceBossSpawnFailure;
    }
    public void forceConvergenceBossSpawnFailure(boolean value) {
        threadCheck.run(); forceConvergenceBossSpawnFailure = value;
    }

    public boolean forceIncursionPersistFailure() {
        threadCheck.run(); return forceIncursionPersistFailure;
    }
    public void forceIncursionPersistFailure(boolean value) {
        threadCheck.run(); forceIncursionPersistFailure = value;
    }

    public boolean forceOmenPersistFailure() {
        threadCheck.run(); return forceOmenPersistFailure;
    }
    public void forceOmenPersistFailure(boolean value) {
        threadCheck.run(); forceOmenPersistFailure = value;
    }

    public boolean forceStagePlanFailure() {
        threadCheck.run(); return forceStagePlanFailure;
    }
    public void forceStagePlanFailure(boolean value) {
        threadCheck.run(); forceStagePlanFailure = value;
    }

    public boolean forceRaidCreateFailure() {
        threadCheck.run(); return forceRaidCreateFailure;
    }
    public void forceRaidCreateFailure(boolean value) {
        threadCheck.run(); forceRaidCreateFailure = value;
    }

    /**
     * Example: with anomalySystem null and captured true, this returns true; after
     * anomalySystem(false) it returns false whatever captured is; anomalySystem(null) restores the
     * deferral.
     */
    public boolean anomalySystemEnabled(boolean captured) {
        threadCheck.run();
        return anomalySystem == null ? captured : anomalySystem;
    }
    public void anomalySystem(Boolean value) {
        threadCheck.run(); anomalySystem = value;
    }

    public boolean riftAutoSpawnerEnabled(boolean captured) {
        threadCheck.run();
        return riftAutoSpawner == null ? captured : riftAutoSpawner;
    }
    public void riftAutoSpawner(Boolean value) {
        threadCheck.run(); riftAutoSpawner = value;
    }

    public void betweenStageSettleTicks(Long value) {
        threadCheck.run(); betweenStageSettleTicks = value;
    }
    public void betweenStageCountdownTicks(Long value) {
        threadCheck.run(); betweenStageCountdownTicks = value;
    }
    public void completionLobbyTicks(Long value) {
        threadCheck.run(); completionLobbyTicks = value;
    }
    public void facetVoteMode(IncursionConfig.FacetVoteMode value) {
        threadCheck.run(); facetVoteMode = value;
    }
    public void facetDraftWindowTicks(Long value) {
        threadCheck.run(); facetDraftWindowTicks = value;
    }
    public void facetHealCapFraction(Float value) {
        threadCheck.run(); facetHealCapFraction = value;
    }

    public void convergenceMaxParticipants(Integer value) {
        threadCheck.run(); convergenceMaxParticipants = value;
    }
    public void convergenceMaxCatches(Integer value) {
        threadCheck.run(); convergenceMaxCatches = value;
    }
    public void convergenceMaxCheers(Integer value) {
        threadCheck.run(); convergenceMaxCheers = value;
    }
    public void convergenceCooldownTicks(Long value) {
        threadCheck.run(); convergenceCooldownTicks = value;
    }
    public void convergenceWeakenedWindowTicks(Long value) {
        threadCheck.run(); convergenceWeakenedWindowTicks = value;
    }
    public void convergenceSealGraceTicks(Long value) {
        threadCheck.run(); convergenceSealGraceTicks = value;
    }

    /**
     * Resets only the six incursion tuning fields, so effective again yields the base incursion
     * values; convergence tuning, flags and references are untouched.
     */
    public void clearIncursionTuning() {
        threadCheck.run();
        betweenStageSettleTicks = null;
        betweenStageCountdownTicks = null;
        completionLobbyTicks = null;
        facetVoteMode = null;
        facetDraftWindowTicks = null;
        facetHealCapFraction = null;
    }

    /**
     * Resets only the six convergence tuning fields, leaving incursion tuning and everything else
     * as set.
     */
    public void clearConvergenceTuning() {
        threadCheck.run();
        convergenceMaxParticipants = null;
        convergenceMaxCatches = null;
        convergenceMaxCheers = null;
        convergenceCooldownTicks = null;
        convergenceWeakenedWindowTicks = null;
        convergenceSealGraceTicks = null;
    }

    public class_1297 lastSpawnedEntity() {
        threadCheck.run(); return lastSpawnedEntity;
    }
    public void lastSpawnedEntity(class_1297 value) {
        threadCheck.run(); lastSpawnedEntity = value;
    }

    public void riftPoolSize(Integer value) {
        threadCheck.run(); riftPoolSize = value;
    }

    /**
     * Copies base field by field into a new SpawnerTuning with riftPoolSize in the fifth argument
     * slot; the argument order follows the SpawnerTuning constructor, so a change to that record
     * needs the same change here.
     */
    public RuntimeConfigSnapshot.SpawnerTuning spawner(RuntimeConfigSnapshot.SpawnerTuning base) {
        threadCheck.run();
        // With no override the same base instance is returned, not a copy.
        if (riftPoolSize == null) return base;
        return new RuntimeConfigSnapshot.SpawnerTuning(
                base.spawnTickInterval(), base.tokensPerPeriod(), base.budgetPeriodTicks(),
                base.maxBurst(), riftPoolSize, base.spawnExclusionRadius(),
                base.spawnRadiusMax(), base.minRiftSeparation(), base.maxPlacementAttempts(),
                base.maxRelocateAttempts(), base.materializeScanInterval(), base.nearThreshold(),
                base.farThreshold(), base.maxResonatorRange(),
                base.onboardNotifyRadius(), base.onboardScanInterval());
    }

    /**
     * Builds a new snapshot without modifying base: features, remnant and spawner pass straight
     * through, and each incursion and convergence field takes the override when non-null, else the
     * base value. Example: with only betweenStageSettleTicks set to 40L, the result equals base
     * except that incursion().betweenStageSettleTicks() is 40. riftPoolSize is not applied here;
     * spawner applies it separately.
     */
    public RuntimeConfigSnapshot effective(RuntimeConfigSnapshot base) {
        threadCheck.run();
        RuntimeConfigSnapshot.IncursionTuning i = base.incursion();
        RuntimeConfigSnapshot.ConvergenceTuning c = base.convergence();
        return new RuntimeConfigSnapshot(base.features(),
                new RuntimeConfigSnapshot.IncursionTuning(
                betweenStageSettleTicks == null
                        ? i.betweenStageSettleTicks()
                        : betweenStageSettleTicks,
                betweenStageCountdownTicks == null
                        ? i.betweenStageCountdownTicks()
                        : betweenStageCountdownTicks,
                completionLobbyTicks == null
                        ? i.completionLobbyTicks()
                        : completionLobbyTicks,
                facetVoteMode == null
                        ? i.facetVoteMode()
                        : facetVoteMode,
                facetDraftWindowTicks == null
                        ? i.facetDraftWindowTicks()
                        : facetDraftWindowTicks,
                facetHealCapFraction == null
                        ? i.facetHealCapFraction()
                        : facetHealCapFraction),
                new RuntimeConfigSnapshot.ConvergenceTuning(
                convergenceMaxParticipants == null
                        ? c.maxParticipants()
                        : convergenceMaxParticipants,
                convergenceMaxCatches == null
                        ? c.maxCatches()
                        : convergenceMaxCatches,
                convergenceMaxCheers == null
                        ? c.maxCheers()
                        : convergenceMaxCheers,
                convergenceCooldownTicks == null
                        ? c.cooldownTicks()
                        : convergenceCooldownTicks,
                convergenceWeakenedWindowTicks == null
                        ? c.weakenedWindowTicks()
                        : convergenceWeakenedWindowTicks,
                convergenceSealGraceTicks == null
                        ? c.sealGraceTicks()
                        : convergenceSealGraceTicks),
                base.remnant(), base.spawner());
    }

    /**
     * Delegates to the two tuning-clear methods so their field lists live in one place; each
     * nested call runs threadCheck again.
     */
    public void clear() {
        threadCheck.run();
        raidLevel = null;
        arenaProtectionLevel = null;
        forceConvergenceBossSpawnFailure = false;
        forceIncursionPersistFailure = false;
        forceOmenPersistFailure = false;
        forceStagePlanFailure = false;
        forceRaidCreateFailure = false;
        anomalySystem = null;
        riftAutoSpawner = null;
        clearIncursionTuning();
        clearConvergenceTuning();
        lastSpawnedEntity = null;
        riftPoolSize = null;
    }
}
