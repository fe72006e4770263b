package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * NeoForge GameTest registration for {@link SealGameTestLogic}.
 **/
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class SealGameTestsNeoForge {

    // ── Batch 1: data layer ───────────────────────────────────────────────────

    /** sealedPinned survives save()/load() round-trip. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void savedDataRoundTrip(GameTestHelper h) {
        // The "Batch" headings only group the tests. None sets a batch, so the framework runs them
        // all in its default batch.
        SealGameTestLogic.savedData_roundTrip(h);
    }

    /** SealRecord is not a record — field reassignment works after registration. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void recordIsMutable(GameTestHelper h) {
        SealGameTestLogic.record_isMutable(h);
    }

    /** Seal.validator rejects every listed branch and passes past all with empty registries. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void validatorBranches(GameTestHelper h) {
        SealGameTestLogic.validator_branches(h);
    }

    // ── Batch 2: service layer ────────────────────────────────────────────────

    /** recoverOrphanedPinned discards tagged entities + removes from set. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void sweepPinnedTagDiscardsTagged(GameTestHelper h) {
        // Tests that spawn or discard entities get 100 ticks. Pure value and predicate checks keep
        // 20.
        SealGameTestLogic.sweepPinnedTag_discardsTagged(h);
    }

    /** tickExpiry past-deadline removes record + discards pinger; future record survives. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void expiryRemovesRecordAndEntity(GameTestHelper h) {
        // A record with a future deadline must survive in the same run, so expiry cannot just
        // clear everything.
        SealGameTestLogic.expiry_removesRecordAndEntity(h);
    }

    /** Tagged-but-untracked gate discarded; tracked gate survives. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void sweepOrphanedPinnedGatesByMembership(GameTestHelper h) {
        SealGameTestLogic.sweepOrphanedPinned_gatesByMembership(h);
    }

    /** discardGatesForOwner removes owned gate, spares foreign gate. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void cleanupByOwnerDiscardsOwnedSparesOthers(GameTestHelper h) {
        // Keeps a foreign gate in the same run to show cleanup is filtered by owner.
        SealGameTestLogic.cleanupByOwner_discardsOwnedSparesOthers(h);
    }

    /** HOLD_PREDICATE matches owner + participant; rejects stranger + wrong-dimension. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void holdPredicateMatchesOwnerParticipants(GameTestHelper h) {
        SealGameTestLogic.holdPredicate_matchesOwnerParticipants(h);
    }

    // ── Batch 3: handler + SealAction wiring ─────────────────────────────────

    /** Crystal payment fn correct for all 3 remainder branches. */
    @GameTest(template = "empty", timeoutTicks = 20)
    public void crystalPaymentRemainderBranches(GameTestHelper h) {
        // The payment function has three remainder branches, and every one must be exercised.
        SealGameTestLogic.crystalPayment_remainderBranches(h);
    }

    /** grantSession + onThrownPokeballHit — non-owner/non-participant cancelled, owner passes, session sealedPinned. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void onThrownPokeballHitCancelsForNonOwner(GameTestHelper h) {
        // Needs a granted session first, because the hit check tells owner and participants apart
        // from strangers.
        SealGameTestLogic.onThrownPokeballHit_cancelsForNonOwner(h);
    }
}
