/*
 * Registers this mod's game tests with NeoForge's GameTest framework. Each annotated method passes
 * its GameTestHelper straight to a static method on a separate logic class, such as
 * RiftJoinGameTestLogic, ArenaProtectionGameTestLogic, RemnantGameTestLogic or FacetGameTestLogic,
 * so the assertions live outside this registration class. @GameTestHolder binds the tests to the
 * brecher_hyperspace_rifts namespace, and @PrefixGameTestTemplate(false) lets the "empty" template
 * name resolve without the class-name prefix. Every test runs in that empty structure with a
 * timeout of 20, 100 or 400 ticks, and only the three arena protection tests name a batch.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * NeoForge GameTest registration for rift join, arena protection, remnant, recipe,
 * trophy, crystal and facet game test logic.
 **/
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class RiftJoinGameTestsNeoForge {

    /**
     * The arena protection tests get 400 ticks, the longest timeout in this class, and share the
     * arena_protection batch, so the framework runs them as one group apart from the default batch
     * the other tests fall into.
     */
    @GameTest(template = "empty", timeoutTicks = 400, batch = "arena_protection")
    public void arenaProtectionLifecycleStructuralWritesAndExplosionDamage(GameTestHelper h) {
        ArenaProtectionGameTestLogic.lifecycleStructuralWritesAndExplosionDamage(h);
    }

    @GameTest(template = "empty", timeoutTicks = 400, batch = "arena_protection")
    public void arenaProtectionPlayerActionsRestoreInventoryAndBlockMining(GameTestHelper h) {
        ArenaProtectionGameTestLogic.playerActionsRestoreInventoryAndBlockMining(h);
    }

    /**
     * Unlike the two tests above it, this one delegates to NeoForgeArenaProtectionGameTestLogic
     * rather than the shared ArenaProtectionGameTestLogic.
     */
    @GameTest(template = "empty", timeoutTicks = 400, batch = "arena_protection")
    public void arenaProtectionNeoForgeEarlyPlayerCallbacks(GameTestHelper h) {
        NeoForgeArenaProtectionGameTestLogic.earlyPlayerCallbacksAreGuarded(h);
    }

    /**
     * Registration keystone — proves the empty-template harness runs at all.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void harnessProof(GameTestHelper h) {
        // With a 20-tick timeout, which is one second of game time at the normal tick rate, the
        // framework fails the test unless the delegated logic marks the helper as succeeded within
        // that window.
        RiftJoinGameTestLogic.harnessProof(h);
    }

    /**
     * CF-4: forceThrow flag accessibility check.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void cf4ForceThrowFlagAccessible(GameTestHelper h) {
        RiftJoinGameTestLogic.cf4ForceThrowFlagAccessible(h);
    }

    /** Null-guard unit tests for beginAddPlayer. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void beginAddPlayerGuards(GameTestHelper h) {
        RiftJoinGameTestLogic.beginAddPlayerGuards(h);
    }

    /** Preview opt-in never creates an incursion. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void previewNeverCreatesIncursion(GameTestHelper h) {
        RiftJoinGameTestLogic.previewNeverCreatesIncursion(h);
    }

    /** Reconcile-from-read order proof. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock(GameTestHelper h) {
        // This test gets 100 ticks, five times the 20-tick budget of the neighbouring single-step
        // checks.
        RiftJoinGameTestLogic.riftLoadReconcileCooldownRecordWinsOverStaleActiveBlock(h);
    }

    /** Lobby timeout auto-start deadline proof. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void lobbyTimeoutAutoStartDeadlineScan(GameTestHelper h) {
        RiftJoinGameTestLogic.lobbyTimeoutAutoStartDeadlineScan(h);
    }

    /** Duplicate CONFIRM packet guard. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void duplicateConfirmReturnsAlreadyJoined(GameTestHelper h) {
        RiftJoinGameTestLogic.duplicateConfirmReturnsAlreadyJoined(h);
    }

    /** Entity-backed Cobblemon HP lookup seam. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void cobblemonLookupBaseHp(GameTestHelper h) {
        RiftJoinGameTestLogic.cobblemonLookupBaseHp(h);
    }

    /** WorldBossRegistry factory resolves and creates boss. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void worldBossRegistryFactoryResolvesAndCreates(GameTestHelper h) {
        RiftJoinGameTestLogic.worldBossRegistryFactoryResolvesAndCreates(h);
    }

    /** Whole-Pokédex roster coverage — live assertion that every roster species resolves+has-dex. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void wholePokedexRosterCoverage(GameTestHelper h) {
        // The roster coverage check also gets 100 ticks instead of 20, leaving room for a walk
        // over the whole roster.
        RiftJoinGameTestLogic.wholePokedexRosterCoverage(h);
    }

    /** spawnAtCorner returns false on a missing region. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void worldBossSpawnMissingRegionReturnsFalse(GameTestHelper h) {
        RiftJoinGameTestLogic.worldBossSpawnMissingRegionReturnsFalse(h);
    }

    /**
     * All five remnant tests use 100 ticks. Each method here is the camel-case form of an
     * underscore-named logic method, and the framework builds the registered test name from this
     * method's name, not the logic method's.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void remnantValidateClaimAllBranches(GameTestHelper h) {
        RemnantGameTestLogic.validateClaim_allBranches(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void remnantSavedDataPruneOnlyRoundTrip(GameTestHelper h) {
        RemnantGameTestLogic.savedData_pruneOnlyRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void remnantTickExpiryRemovesPastDeadline(GameTestHelper h) {
        RemnantGameTestLogic.tickExpiry_removesPastDeadline(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void remnantReconcileRemovesPastDeadline(GameTestHelper h) {
        RemnantGameTestLogic.reconcile_removesPastDeadline(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void remnantSingleWinnerValidateSeam(GameTestHelper h) {
        RemnantGameTestLogic.singleWinner_validateSeam(h);
    }

    /**
     * The two recipe tests delegate to RecipeGameTestLogic and keep the same 100-tick budget as
     * the remnant tests.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void reconstituteCopiesAttunementAndZeroCharge(GameTestHelper h) {
        RecipeGameTestLogic.reconstitute_copiesAttunementAndZeroCharge(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void reconstituteRejectsUnattunedDepleted(GameTestHelper h) {
        RecipeGameTestLogic.reconstitute_rejectsUnattunedDepleted(h);
    }

    /**
     * The three between-stage packet round trips stay on 20 ticks, like the other packet checks
     * further down.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void betweenStageStatePacketRoundTrip(GameTestHelper h) {
        RiftJoinGameTestLogic.betweenStageStatePacketRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void betweenStageVotePacketRoundTrip(GameTestHelper h) {
        RiftJoinGameTestLogic.betweenStageVotePacketRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void betweenStageResolvedPacketRoundTrip(GameTestHelper h) {
        RiftJoinGameTestLogic.betweenStageResolvedPacketRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void trophyComponentRoundTrip(GameTestHelper h) {
        TrophyGameTestLogic.componentRoundTrip(h);
    }

    /**
     * The crystal charge tests return to a 100-tick timeout, after the 20-tick trophy component
     * check above.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void crystalAddChargeClampsToMax(GameTestHelper h) {
        CrystalChargeGameTestLogic.addChargeClampsToMax(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void crystalIsChargeablePredicate(GameTestHelper h) {
        CrystalChargeGameTestLogic.isChargeablePredicate(h);
    }

    /**
     * The facet group delegates to FacetGameTestLogic. Its widened between-stage state round trip
     * is registered here rather than with the between-stage packet tests above.
     */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void facetVotePacketRoundTrip(GameTestHelper h) {
        FacetGameTestLogic.facetVotePacketRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void anomalyRerollPacketRoundTrip(GameTestHelper h) {
        FacetGameTestLogic.anomalyRerollPacketRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void betweenStageStateWidenedRoundTrip(GameTestHelper h) {
        FacetGameTestLogic.betweenStageStateWidenedRoundTrip(h);
    }

    @GameTest(template = "empty", timeoutTicks = 20)
    public void facetSessionAggregation(GameTestHelper h) {
        FacetGameTestLogic.facetSessionAggregation(h);
    }

}
