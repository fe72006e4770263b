/*
 * Registers the mod's game tests for the Fabric loader. Each annotated method takes the helper it
 * is given and hands it, unchanged, to one static method on a logic class, so all setup, actions
 * and checks live outside this class. The class has no fields and every call is static, so no
 * state passes from one test to another through this class. Any sharing would have to come through
 * the logic classes or the world itself. Each annotation names the empty structure from the Fabric
 * game test API plus a per-test number, and three of them also add the "arena_protection" value.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/**
 * Implementing FabricGameTest lets the Fabric game test API find the annotated methods below. With
 * no constructor and no fields, every instance is identical, so the order in which tests run
 * cannot leak data between them through this wrapper.
 */
public class RiftJoinGameTestsFabric implements FabricGameTest {

    /**
     * The three arena tests carry the same "arena_protection" value and the same 400, and they are
     * the only annotations here with that third attribute. A new test meant to sit with them
     * should repeat all three attributes exactly.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400, method_35933 = "arena_protection")
    public void arenaProtectionLifecycleStructuralWritesAndExplosionDamage(class_4516 helper) {
        // The wrapper catches nothing, so any exception thrown inside the logic method propagates
        // out of this method unchanged, and a failed check there ends this test.
        ArenaProtectionGameTestLogic.lifecycleStructuralWritesAndExplosionDamage(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400, method_35933 = "arena_protection")
    public void arenaProtectionPlayerActionsRestoreInventoryAndBlockMining(class_4516 helper) {
        // This uses the same logic class as the test above but a different static entry point. The
        // two share nothing through this wrapper, so each must build its own world state through
        // the helper it receives.
        ArenaProtectionGameTestLogic.playerActionsRestoreInventoryAndBlockMining(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400, method_35933 = "arena_protection")
    public void arenaProtectionFabricEarlyPlayerCallbacks(class_4516 helper) {
        // This is the only call in the class to a logic class whose name starts with Fabric. Every
        // other wrapper delegates to a class without that prefix.
        FabricArenaProtectionGameTestLogic.earlyPlayerCallbacksAreGuarded(helper);
    }

    /**
     * From here on, annotations drop the "arena_protection" value and keep only the structure and
     * a number. 20, used here, is the smallest number in the class.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void harnessProof(class_4516 helper) { RiftJoinGameTestLogic.harnessProof(helper); }

    /**
     * The wrapper keeps the delegate's cf4 prefix verbatim. Because the names match one for one, a
     * failing test can be traced to its logic method with a plain text search.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void cf4ForceThrowFlagAccessible(class_4516 helper) {
        RiftJoinGameTestLogic.cf4ForceThrowFlagAccessible(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void beginAddPlayerGuards(class_4516 helper) {
        RiftJoinGameTestLogic.beginAddPlayerGuards(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void previewNeverCreatesIncursion(class_4516 helper) {
        RiftJoinGameTestLogic.previewNeverCreatesIncursion(helper);
    }

    /**
     * This is the first RiftJoin test with 100 instead of 20. The number is set on each method
     * separately, so changing one test touches only its own annotation.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void previewConfirmUsesAuthoritativeRecord(class_4516 helper) {
        RiftJoinGameTestLogic.previewConfirmUsesAuthoritativeRecord(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock(class_4516 helper) {
        RiftJoinGameTestLogic.riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void lobbyTimeoutAutoStartDeadlineScan(class_4516 helper) {
        RiftJoinGameTestLogic.lobbyTimeoutAutoStartDeadlineScan(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void duplicateConfirmReturnsAlreadyJoined(class_4516 helper) {
        RiftJoinGameTestLogic.duplicateConfirmReturnsAlreadyJoined(helper);
    }

    /**
     * The q4Spike wrappers are interleaved with unrelated tests. Their position in the source has
     * no effect on how each runs, since none shares state with another through this class.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void q4SpikeMockServerPlayerUsable(class_4516 helper) {
        RiftJoinGameTestLogic.q4SpikeMockServerPlayerUsable(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void q4SpikeBeginYieldsLiveIdleInstance(class_4516 helper) {
        RiftJoinGameTestLogic.q4SpikeBeginYieldsLiveIdleInstance(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void lobbyRosterPersistFailuresRollBackMembership(class_4516 helper) {
        RiftJoinGameTestLogic.lobbyRosterPersistFailuresRollBackMembership(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void q4SpikeCf5RiftWriteThrowFailsClosed(class_4516 helper) {
        // The method name and the delegate name match exactly, cf5 included, as with the other
        // cf-prefixed wrappers above and below.
        RiftJoinGameTestLogic.q4SpikeCf5RiftWriteThrowFailsClosed(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void stagePlanningFailureTerminalizesBeforeRaidCreation(class_4516 helper) {
        RiftJoinGameTestLogic.stagePlanningFailureTerminalizesBeforeRaidCreation(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void raidCreationFailureTerminalizesActiveIncursion(class_4516 helper) {
        RiftJoinGameTestLogic.raidCreationFailureTerminalizesActiveIncursion(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void q4SpikeCf4RemoveActiveAfterPersistThrow(class_4516 helper) {
        RiftJoinGameTestLogic.q4SpikeCf4RemoveActiveAfterPersistThrow(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void raidCompletionStateSendThrowStillDetachesAndRunsHooks(class_4516 helper) {
        RiftJoinGameTestLogic.raidCompletionStateSendThrowStillDetachesAndRunsHooks(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void enterTerminalStateConvergence(class_4516 helper) {
        RiftJoinGameTestLogic.enterTerminalStateConvergence(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void inv2RestoreBeforeTeardown(class_4516 helper) {
        RiftJoinGameTestLogic.inv2RestoreBeforeTeardown(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void perMemberHealIsolation(class_4516 helper) {
        RiftJoinGameTestLogic.perMemberHealIsolation(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void cf3OnlineHealThrowEnqueues(class_4516 helper) {
        RiftJoinGameTestLogic.cf3OnlineHealThrowEnqueues(helper);
    }

    /**
     * The stage-flow block starts here, all at 400 like the arena tests. These keep the multi-line
     * body form, which behaves the same as the one-line form used further down.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void singleStageClearToCompleted(class_4516 helper) {
        RiftJoinGameTestLogic.singleStageClearToCompleted(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void stageFailToWiped(class_4516 helper) {
        RiftJoinGameTestLogic.stageFailToWiped(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void abortedVsWipedLatch(class_4516 helper) {
        RiftJoinGameTestLogic.abortedVsWipedLatch(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void multiStageVictoryToBetweenThenSurface(class_4516 helper) {
        RiftJoinGameTestLogic.multiStageVictoryToBetweenThenSurface(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void multiStagePushAdvancesStage(class_4516 helper) {
        RiftJoinGameTestLogic.multiStagePushAdvancesStage(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void decisionTimeoutHeldPushAdvancesExactlyOneStage(class_4516 helper) {
        RiftJoinGameTestLogic.decisionTimeoutHeldPushAdvancesExactlyOneStage(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void missingVoterNoPush(class_4516 helper) {
        RiftJoinGameTestLogic.missingVoterNoPush(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void betweenStageDisconnectResolvesRemainingBallots(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageDisconnectResolvesRemainingBallots(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void betweenStageExitResolvesRemainingBallots(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageExitResolvesRemainingBallots(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void facetCommitPersistFailureRollsBackDraft(class_4516 helper) {
        RiftJoinGameTestLogic.facetCommitPersistFailureRollsBackDraft(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void activeStageExitWithdrawsOnlyLeaver(class_4516 helper) {
        RiftJoinGameTestLogic.activeStageExitWithdrawsOnlyLeaver(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void activeStageExitPersistFailureFailsClosed(class_4516 helper) {
        RiftJoinGameTestLogic.activeStageExitPersistFailureFailsClosed(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void stageTimeoutTearsDownActiveRaid(class_4516 helper) {
        RiftJoinGameTestLogic.stageTimeoutTearsDownActiveRaid(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void activeStageExitKeepsReenterableBenchedAlly(class_4516 helper) {
        RiftJoinGameTestLogic.activeStageExitKeepsReenterableBenchedAlly(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void betweenStageExitPersistFailureRollsBack(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageExitPersistFailureRollsBack(helper);
    }

    /**
     * The first three leave tests use 200, a value shared in this class only with sealHappyPath
     * and sealRollbackErroredBattle. leaveRejectedWhenStageActive, below them, uses 400 instead.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void leaveMemberShrinksLobby(class_4516 helper) {
        RiftJoinGameTestLogic.leaveMemberShrinksLobby(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void leaveFounderMigratesHost(class_4516 helper) {
        RiftJoinGameTestLogic.leaveFounderMigratesHost(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void leaveLastMemberDisbandsAndRespawnsRift(class_4516 helper) {
        RiftJoinGameTestLogic.leaveLastMemberDisbandsAndRespawnsRift(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void leaveRejectedWhenStageActive(class_4516 helper) {
        RiftJoinGameTestLogic.leaveRejectedWhenStageActive(helper);
    }

    /**
     * 1000 appears on this annotation alone and is the largest number in the class. Editing it
     * affects this test only, since every value is per annotation.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 1000)
    public void chaoticFinalVictoryPlacesAttunementRemnant(class_4516 helper) {
        RiftJoinGameTestLogic.chaoticFinalVictoryPlacesAttunementRemnant(helper);
    }

    /**
     * One-line wrappers such as this one behave exactly like the multi-line ones: the helper is
     * forwarded, and nothing runs after the call returns.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void cobblemonLookupBaseHp(class_4516 helper) { RiftJoinGameTestLogic.cobblemonLookupBaseHp(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void worldBossRegistryFactoryResolvesAndCreates(class_4516 helper) {
        RiftJoinGameTestLogic.worldBossRegistryFactoryResolvesAndCreates(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void wholePokedexRosterCoverage(class_4516 helper) { RiftJoinGameTestLogic.wholePokedexRosterCoverage(helper); }

    /**
     * This test and the world boss registry test above use 20, while the roster coverage and the
     * live-spawn and spawn-failure tests around them use 100.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void worldBossSpawnMissingRegionReturnsFalse(class_4516 helper) { RiftJoinGameTestLogic.worldBossSpawnMissingRegionReturnsFalse(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void worldBossSpawnAndBindLiveSpawnsPuppet(class_4516 helper) { RiftJoinGameTestLogic.worldBossSpawnAndBindLiveSpawnsPuppet(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void worldBossSpawnFailureRoutesToAborted(class_4516 helper) { RiftJoinGameTestLogic.worldBossSpawnFailureRoutesToAborted(helper); }

    /**
     * Remnant delegates use underscore-separated names such as validateClaim_allBranches, while
     * the wrappers use camel case with a remnant prefix. Searching for the wrapper name will not
     * find the logic method, so search by the name in the body instead.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantValidateClaimAllBranches(class_4516 helper) { RemnantGameTestLogic.validateClaim_allBranches(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantSavedDataPruneOnlyRoundTrip(class_4516 helper) { RemnantGameTestLogic.savedData_pruneOnlyRoundTrip(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantTickExpiryRemovesPastDeadline(class_4516 helper) { RemnantGameTestLogic.tickExpiry_removesPastDeadline(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantReconcileRemovesPastDeadline(class_4516 helper) { RemnantGameTestLogic.reconcile_removesPastDeadline(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantSingleWinnerValidateSeam(class_4516 helper) { RemnantGameTestLogic.singleWinner_validateSeam(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantSingleWinnerLiveTryClaim(class_4516 helper) { RemnantGameTestLogic.singleWinner_liveTryClaim(helper); }

    /**
     * The reconstitute tests go to RecipeGameTestLogic rather than RemnantGameTestLogic, even
     * though they sit between remnant wrappers. The wrapper drops the underscore but otherwise
     * keeps the delegate's name, and adds no prefix.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void reconstituteCopiesAttunementAndZeroCharge(class_4516 helper) { RecipeGameTestLogic.reconstitute_copiesAttunementAndZeroCharge(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void reconstituteRejectsUnattunedDepleted(class_4516 helper) { RecipeGameTestLogic.reconstitute_rejectsUnattunedDepleted(helper); }

    /**
     * These calls go back to RemnantGameTestLogic, and the depletedGrant pair takes the same
     * remnant prefix as the earlier remnant wrappers.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantDepletedGrantHappyPath(class_4516 helper) { RemnantGameTestLogic.depletedGrant_happyPath(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void remnantDepletedGrantSharedLatch(class_4516 helper) { RemnantGameTestLogic.depletedGrant_sharedLatch(helper); }

    /**
     * The three packet round-trip tests return to 20, while the routing and read-only tests after
     * them use 400. The number is chosen test by test, not for the group.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void betweenStageStatePacketRoundTrip(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageStatePacketRoundTrip(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void betweenStageVotePacketRoundTrip(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageVotePacketRoundTrip(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void betweenStageResolvedPacketRoundTrip(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageResolvedPacketRoundTrip(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void betweenStageVoteRoutingSurface(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageVoteRoutingSurface(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void betweenStageVoteRoutingRejectsInvalid(class_4516 helper) {
        RiftJoinGameTestLogic.betweenStageVoteRoutingRejectsInvalid(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void buildBetweenStagePacketIsReadOnly(class_4516 helper) {
        RiftJoinGameTestLogic.buildBetweenStagePacketIsReadOnly(helper);
    }

    /**
     * Every CrystalChargeGameTestLogic call uses 100, and each wrapper adds a crystal prefix to
     * the delegate name. For example, crystalAddChargeClampsToMax forwards to
     * addChargeClampsToMax.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalAddChargeClampsToMax(class_4516 helper) { CrystalChargeGameTestLogic.addChargeClampsToMax(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalIsChargeablePredicate(class_4516 helper) { CrystalChargeGameTestLogic.isChargeablePredicate(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalHandlerChargesMainHandOnce(class_4516 helper) { CrystalChargeGameTestLogic.handlerChargesMainHandOnce(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalHandlerProratesByJoinHp(class_4516 helper) { CrystalChargeGameTestLogic.handlerProratesByJoinHp(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalHandlerNoCrystalIsSilentNoOp(class_4516 helper) { CrystalChargeGameTestLogic.handlerNoCrystalIsSilentNoOp(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void crystalHandlerTargetingPrecedence(class_4516 helper) { CrystalChargeGameTestLogic.handlerTargetingPrecedence(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void convergenceSummonHappyPath(class_4516 helper) { ConvergenceGameTestLogic.summon_happyPath(helper); }

    /**
     * Convergence wrappers add a prefix and drop the underscores, and this one also drops the
     * summon part. summon_bossSpawnFail_abortsCleanly therefore appears here as
     * convergenceBossSpawnFailAbortsCleanly.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void convergenceBossSpawnFailAbortsCleanly(class_4516 helper) { ConvergenceGameTestLogic.summon_bossSpawnFail_abortsCleanly(helper); }

    /**
     * This wrapper name is much shorter than its delegate,
     * cumulativeCapacityRejectsBeforeMutationAndAllowsReconnect. A failure report shows only the
     * short form, so this line is where the two names are linked.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void convergenceCumulativeCapacity(class_4516 helper) { ConvergenceGameTestLogic.cumulativeCapacityRejectsBeforeMutationAndAllowsReconnect(helper); }

    /**
     * This is the only TrophyGameTestLogic test, and it uses 20 like the other round-trip tests.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void trophyComponentRoundTrip(class_4516 helper) { TrophyGameTestLogic.componentRoundTrip(helper); }

    /**
     * The seal block mixes 20, 100 and 200 across its tests. Each value sits on its own
     * annotation, so editing one leaves the rest unchanged.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealSavedDataRoundTrip(class_4516 helper) { SealGameTestLogic.savedData_roundTrip(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void sealRecordIsMutable(class_4516 helper) { SealGameTestLogic.record_isMutable(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void sealValidatorBranches(class_4516 helper) { SealGameTestLogic.validator_branches(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealSweepPinnedTagDiscardsTagged(class_4516 helper) { SealGameTestLogic.sweepPinnedTag_discardsTagged(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealExpiryRemovesRecordAndEntity(class_4516 helper) { SealGameTestLogic.expiry_removesRecordAndEntity(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealSweepOrphanedPinnedGatesByMembership(class_4516 helper) {
        // The body is split over lines only because the call is long. It behaves the same as the
        // one-line seal wrappers around it.
        SealGameTestLogic.sweepOrphanedPinned_gatesByMembership(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealCleanupByOwnerDiscardsOwnedSparesOthers(class_4516 helper) { SealGameTestLogic.cleanupByOwner_discardsOwnedSparesOthers(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void sealHoldPredicateMatchesOwnerParticipants(class_4516 helper) { SealGameTestLogic.holdPredicate_matchesOwnerParticipants(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void sealCrystalPaymentRemainderBranches(class_4516 helper) { SealGameTestLogic.crystalPayment_remainderBranches(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealOnThrownPokeballHitCancelsForNonOwner(class_4516 helper) { SealGameTestLogic.onThrownPokeballHit_cancelsForNonOwner(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void sealHappyPath(class_4516 helper) { SealGameTestLogic.seal_happyPath(helper); }

    /**
     * The three seal_branch delegates share a prefix that the wrappers rewrite as sealBranch, so
     * the same underscore-to-camel-case mapping holds throughout the seal block.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealBranchNotParticipant(class_4516 helper) { SealGameTestLogic.seal_branch_notParticipant(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealBranchAlreadySealed(class_4516 helper) { SealGameTestLogic.seal_branch_alreadySealed(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealBranchMaxCatches(class_4516 helper) { SealGameTestLogic.seal_branch_maxCatches(helper); }

    /**
     * Together with sealHappyPath, this is one of the two seal tests at 200; the other seal tests
     * use 20 or 100.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void sealRollbackErroredBattle(class_4516 helper) { SealGameTestLogic.seal_rollback_erroredBattle(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealCleanupBattleEnd(class_4516 helper) { SealGameTestLogic.seal_cleanup_battleEnd(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void sealValidatorPlayerBranches(class_4516 helper) { SealGameTestLogic.validator_playerBranches(helper); }

    /**
     * Facet wrappers keep their delegate's name unchanged, unlike the seal and remnant ones. The
     * first four use 20 and the last four use 400.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void facetVotePacketRoundTrip(class_4516 helper) { FacetGameTestLogic.facetVotePacketRoundTrip(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void anomalyRerollPacketRoundTrip(class_4516 helper) { FacetGameTestLogic.anomalyRerollPacketRoundTrip(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void betweenStageStateWidenedRoundTrip(class_4516 helper) { FacetGameTestLogic.betweenStageStateWidenedRoundTrip(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void facetSessionAggregation(class_4516 helper) { FacetGameTestLogic.facetSessionAggregation(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void facetMajorityResolvesCorrectly(class_4516 helper) { FacetGameTestLogic.facetMajorityResolvesCorrectly(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void facetTimeoutAutoDefaultUnlocksPush(class_4516 helper) { FacetGameTestLogic.facetTimeoutAutoDefaultUnlocksPush(helper); }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void facetEvaporatesOnTerminalSurfaced(class_4516 helper) { FacetGameTestLogic.facetEvaporatesOnTerminalSurfaced(helper); }

    /**
     * This is the last wrapper. A new test follows the same pattern: copy an annotated method and
     * point its body at a static logic method that takes the helper.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void paidAnomalyRerollAuthority(class_4516 helper) { FacetGameTestLogic.paidAnomalyRerollAuthority(helper); }

}
