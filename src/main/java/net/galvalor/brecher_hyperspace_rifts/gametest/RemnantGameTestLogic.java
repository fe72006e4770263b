/*
 * Tests the remnant claim lifecycle at three levels. The first level is the pure
 * RemnantLifecycle.validateClaim function, with no world placement. The second is the
 * RemnantSavedData index: upsert, lookup, snapshot, expiry ticks and reconcile. The third is a
 * live RemnantBlockEntity placed at the helper-relative position (1,1,1), which is claimed through
 * tryClaim or tryGrantDepleted by a player from GameTestPlayers. The index comes from the server
 * and is shared, so tests key their records by fresh random UUIDs, and several remove their own
 * records on the success path. On a throw, the catch blocks try to remove the index records and
 * reset the block, and they swallow any error from that cleanup. The live tests follow a fixed
 * order: place the block, fetch its entity, initRemnant, then claim. After a successful claim or
 * grant they check that the block has become air and that the index record is gone.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RemnantBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.ClaimResult;
import net.galvalor.brecher_hyperspace_rifts.lifecycle.RemnantLifecycle;
import net.galvalor.brecher_hyperspace_rifts.persistence.RemnantSavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class RemnantGameTestLogic {

    private RemnantGameTestLogic() {
    }

    /** Pure validator checks. No world placement needed. */
    public static void validateClaim_allBranches(class_4516 helper) {
        try {
            class_3218 sl = helper.method_35943();
            MinecraftServer server = sl.method_8503();
            // Deadlines are measured against the server's game time. For example, with now = 5000
            // the future deadline is 5100, which leaves the claim window open for the passing
            // cases.
            long now = server.method_30002().method_8510();
            long futureDeadline = now + 100L;

            ClaimResult r1 = RemnantLifecycle.validateClaim(class_1799.field_8037, false, futureDeadline, now);
            if (r1 != ClaimResult.NO_ITEM) {
                helper.method_35995("Expected NO_ITEM for empty stack, got: " + r1);
                return;
            }

            // Any item other than a legendary crystal is expected to give WRONG_ITEM rather than
            // NO_ITEM, which is kept for the empty stack.
            ClaimResult r2 = RemnantLifecycle.validateClaim(new class_1799(class_1802.field_8600), false, futureDeadline, now);
            if (r2 != ClaimResult.WRONG_ITEM) {
                helper.method_35995("Expected WRONG_ITEM for stick, got: " + r2);
                return;
            }

            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            ClaimResult r3 = RemnantLifecycle.validateClaim(crystal, false, futureDeadline, now);
            if (r3 != ClaimResult.SUCCESS) {
                helper.method_35995("Expected SUCCESS for unattuned crystal unclaimed future-deadline, got: " + r3);
                return;
            }

            // The same crystal, deadline and time that gave SUCCESS in r3 are reused with claimed
            // = true, so only the latch can produce ALREADY_CLAIMED.
            ClaimResult r4 = RemnantLifecycle.validateClaim(crystal, true, futureDeadline, now);
            if (r4 != ClaimResult.ALREADY_CLAIMED) {
                helper.method_35995("Expected ALREADY_CLAIMED for claimed=true, got: " + r4);
                return;
            }

            // Passing the deadline itself as the current time, for example 5100 against a deadline
            // of 5100, must give EXPIRED. That makes the deadline exclusive: a claim exactly at
            // the deadline tick already fails.
            ClaimResult r5 = RemnantLifecycle.validateClaim(crystal, false, futureDeadline, futureDeadline);
            if (r5 != ClaimResult.EXPIRED) {
                helper.method_35995("Expected EXPIRED when currentGameTime == deadline, got: " + r5);
                return;
            }

            class_1799 attuned = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            // The attunement component is written directly onto a separate stack, so the reused
            // unattuned crystal above is left unchanged.
            attuned.method_57379(ModComponents.ATTUNEMENT.get(),
                    class_2960.method_60654("cobblemon:mewtwo"));
            ClaimResult r6 = RemnantLifecycle.validateClaim(attuned, false, futureDeadline, now);
            if (r6 != ClaimResult.ALREADY_ATTUNED) {
                helper.method_35995("Expected ALREADY_ATTUNED for attuned crystal, got: " + r6);
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("validateClaim_allBranches threw: " + t);
        }
    }

    public static void savedData_pruneOnlyRoundTrip(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        // A fresh random id makes the initial null check meaningful even though other tests and
        // earlier saves may share the index.
        UUID id = UUID.randomUUID();
        try {
            RemnantSavedData data = RemnantSavedData.get(server);
            if (data.get(id) != null) {
                helper.method_35995("Expected null before upsert, got non-null for id=" + id);
                return;
            }

            // The record is built from the id, a block position, the level's dimension key, the
            // attunement, a deadline 100 ticks after the level time, and a second random UUID.
            RemnantSavedData.RemnantRecord rec = new RemnantSavedData.RemnantRecord(
                    id,
                    new class_2338(100, 64, 100),
                    sl.method_27983(),
                    class_2960.method_60654("cobblemon:mewtwo"),
                    sl.method_8510() + 100L,
                    UUID.randomUUID());
            data.upsert(rec);

            if (data.get(id) == null) {
                helper.method_35995("get(id) returned null after upsert");
                return;
            }

            // Looking in snapshot as well as get checks that both views of the index see the
            // upserted record.
            boolean inSnapshot = data.snapshot().stream()
                    .anyMatch(r -> r.remnantId().equals(id));
            if (!inSnapshot) {
                helper.method_35995("snapshot() did not contain the upserted record");
                return;
            }

            data.remove(id);
            if (data.get(id) != null) {
                helper.method_35995("get(id) should be null after remove, was non-null");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                // The inner try swallows any cleanup error, so the test reports the original
                // throwable.
                RemnantSavedData.get(server).remove(id);
            } catch (Throwable ignored) {
            }
            helper.method_35995("savedData_pruneOnlyRoundTrip threw: " + t);
        }
    }

    /**
     * A record whose deadline has already passed should be removed by a single tickExpiry call on
     * the server.
     */
    public static void tickExpiry_removesPastDeadline(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        UUID id = UUID.randomUUID();
        try {
            long now = server.method_30002().method_8510();
            RemnantSavedData data = RemnantSavedData.get(server);
            // The position is far from the test structure, so the record is not tied to any block
            // placed by these tests.
            RemnantSavedData.RemnantRecord rec = new RemnantSavedData.RemnantRecord(
                    id,
                    new class_2338(999999, 64, 999999),
                    sl.method_27983(),
                    class_2960.method_60654("cobblemon:mewtwo"),
                    now - 1L,
                    UUID.randomUUID());
            // The deadline is one tick in the past, for example 4999 when now is 5000, so it
            // counts as expired at the first scan.
            data.upsert(rec);
            data.tickExpiry(server);

            if (data.get(id) != null) {
                helper.method_35995("tickExpiry should have removed past-deadline record, but get(id) non-null");
                return;
            }

            // Idempotency: a second tick must not throw or re-add.
            data.tickExpiry(server);
            if (data.get(id) != null) {
                helper.method_35995("Second tickExpiry broke idempotency: get(id) non-null after second scan");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                RemnantSavedData.get(server).remove(id);
            } catch (Throwable ignored) {
            }
            helper.method_35995("tickExpiry_removesPastDeadline threw: " + t);
        }
    }

    /**
     * Two records are upserted with no block at either position: one expired and one 10000 ticks
     * ahead. Reconcile is expected to drop only the expired one, so the test asserts that a
     * missing block alone does not remove a record.
     */
    public static void reconcile_removesPastDeadline(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        UUID pastId = UUID.randomUUID();
        UUID futureId = UUID.randomUUID();
        try {
            long now = server.method_30002().method_8510();
            RemnantSavedData data = RemnantSavedData.get(server);

            // No block entity exists at either position.
            RemnantSavedData.RemnantRecord past = new RemnantSavedData.RemnantRecord(
                    pastId,
                    new class_2338(999998, 64, 999998),
                    sl.method_27983(),
                    class_2960.method_60654("cobblemon:mewtwo"),
                    now - 1L,
                    UUID.randomUUID());
            data.upsert(past);

            RemnantSavedData.RemnantRecord future = new RemnantSavedData.RemnantRecord(
                    futureId,
                    new class_2338(999997, 64, 999997),
                    sl.method_27983(),
                    class_2960.method_60654("cobblemon:zapdos"),
                    now + 10000L,
                    UUID.randomUUID());
            data.upsert(future);

            // Reconcile runs against this level, which is also the dimension stored in both
            // records.
            data.reconcile(sl);

            if (data.get(pastId) != null) {
                helper.method_35995("reconcile should have removed past-deadline record, but pastId still present");
                return;
            }
            if (data.get(futureId) == null) {
                helper.method_35995("reconcile should have LEFT future-deadline record, but futureId was removed");
                return;
            }

            // Idempotency: a second reconcile must not throw or re-add.
            data.reconcile(sl);
            if (data.get(pastId) != null) {
                helper.method_35995("Second reconcile broke idempotency: pastId re-appeared");
                return;
            }
            if (data.get(futureId) == null) {
                helper.method_35995("Second reconcile removed future record incorrectly");
                return;
            }

            // Reconcile is meant to keep the future record, so the success path removes it here to
            // avoid leaving it in the shared index.
            data.remove(futureId);
            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                // Both ids are removed because the throw may have come before or after either
                // upsert or the reconcile.
                RemnantSavedData data = RemnantSavedData.get(server);
                data.remove(pastId);
                data.remove(futureId);
            } catch (Throwable ignored) {
            }
            helper.method_35995("reconcile_removesPastDeadline threw: " + t);
        }
    }

    /**
     * Models two claimants in the same tick through the validator alone. The two calls differ only
     * in the claimed flag, which stands for the latch set by the first winner.
     */
    public static void singleWinner_validateSeam(class_4516 helper) {
        try {
            class_3218 sl = helper.method_35943();
            MinecraftServer server = sl.method_8503();
            long now = server.method_30002().method_8510();
            long futureDeadline = now + 100L;

            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());

            // Model first claimant: claimed=false, live deadline -> SUCCESS.
            ClaimResult first = RemnantLifecycle.validateClaim(crystal, false, futureDeadline, now);
            if (first != ClaimResult.SUCCESS) {
                helper.method_35995("First claimant should see SUCCESS (claimed=false), got: " + first);
                return;
            }

            // Model second same-tick claimant: claimed=true (first claim latched), same inputs -> ALREADY_CLAIMED.
            ClaimResult second = RemnantLifecycle.validateClaim(crystal, true, futureDeadline, now);
            if (second != ClaimResult.ALREADY_CLAIMED) {
                helper.method_35995("Second same-tick claimant should see ALREADY_CLAIMED (claimed=true), got: " + second);
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("singleWinner_validateSeam threw: " + t);
        }
    }

    public static void singleWinner_liveTryClaim(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        // The helper-relative position (1,1,1) is turned into an absolute position by
        // method_36052, and every world call in this test uses that absolute position.
        class_2338 abs = helper.method_36052(new class_2338(1, 1, 1));
        UUID rid = UUID.randomUUID();
        try {
            // Placing the remnant block must create its block entity. The instanceof check below
            // fails the test if it does not.
            sl.method_8652(abs, ModRegistries.REMNANT_BLOCK.get().method_9564(), 3);
            if (!(sl.method_8321(abs) instanceof RemnantBlockEntity be)) {
                helper.method_35995("Expected RemnantBlockEntity at abs pos, got: " + sl.method_8321(abs));
                return;
            }
            // Initialising with rid lets the test look up the index record later. The deadline is
            // 1000 ticks after the level time, so expiry cannot interfere with the claim.
            be.initRemnant(rid, class_2960.method_60654("cobblemon:mewtwo"),
                    sl.method_8510() + 1000L, UUID.randomUUID());

            class_3222 p = GameTestPlayers.create(helper);
            class_1799 crystalA = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            // The two claims use separate fresh crystals, so the attunement state of each stack
            // shows whether that particular claim changed it.
            class_1799 crystalB = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());

            // tryClaim returns an Optional result, and the test requires it to be present and
            // equal to SUCCESS, not merely non-empty.
            Optional<ClaimResult> firstResult = be.tryClaim(sl, p, crystalA);
            if (!firstResult.isPresent() || firstResult.get() != ClaimResult.SUCCESS) {
                helper.method_35995("First tryClaim should return Optional.of(SUCCESS), got: " + firstResult);
                return;
            }

            if (!CrystalData.isAttuned(crystalA)) {
                helper.method_35995("Crystal A should be attuned after first successful claim");
                return;
            }

            // A successful claim must clear the block at the position; method_26215 is the air
            // check on the resulting state.
            if (!sl.method_8320(abs).method_26215()) {
                helper.method_35995("Block at abs should be AIR after claim, but blockState=" + sl.method_8320(abs));
                return;
            }

            if (RemnantSavedData.get(server).get(rid) != null) {
                helper.method_35995("Index record should be null after successful claim, but still present");
                return;
            }

            // The second claim goes to the same entity object after its block is gone. It must
            // report ALREADY_CLAIMED, which shows the latch was kept on the entity.
            Optional<ClaimResult> secondResult = be.tryClaim(sl, p, crystalB);
            if (!secondResult.isPresent() || secondResult.get() != ClaimResult.ALREADY_CLAIMED) {
                helper.method_35995("Second tryClaim should return Optional.of(ALREADY_CLAIMED), got: " + secondResult);
                return;
            }

            if (CrystalData.isAttuned(crystalB)) {
                helper.method_35995("Crystal B should NOT be attuned (second claim rejected), but isAttuned=true");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                RemnantSavedData.get(server).remove(rid);
                // Cleanup also writes class_2246.field_10124's default state at the position with
                // flag 3, as the placement did.
                sl.method_8652(abs, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
            }
            helper.method_35995("singleWinner_liveTryClaim threw: " + t);
        }
    }

    /** Happy path: server grants DEPLETED to the hand stack, removes block + index. */
    public static void depletedGrant_happyPath(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        class_2338 abs = helper.method_36052(new class_2338(1, 1, 1));
        UUID rid = UUID.randomUUID();
        try {
            sl.method_8652(abs, ModRegistries.REMNANT_BLOCK.get().method_9564(), 3);
            if (!(sl.method_8321(abs) instanceof RemnantBlockEntity be)) {
                helper.method_35995("Expected RemnantBlockEntity at abs pos, got: " + sl.method_8321(abs));
                return;
            }
            be.initRemnant(rid, class_2960.method_60654("cobblemon:mewtwo"),
                    sl.method_8510() + 1000L, UUID.randomUUID());

            class_3222 p = GameTestPlayers.create(helper);
            // The main hand is emptied first, so the later method_6047 read sees only what the
            // grant put there.
            p.method_6122(class_1268.field_5808, class_1799.field_8037);

            Optional<ClaimResult> res = be.tryGrantDepleted(sl, p);
            if (!res.isPresent() || res.get() != ClaimResult.SUCCESS) {
                helper.method_35995("tryGrantDepleted should return Optional.of(SUCCESS), got: " + res);
                return;
            }

            class_1799 hand = p.method_6047();
            if (hand.method_7909() != ModRegistries.DEPLETED_CRYSTAL.get()) {
                helper.method_35995("Main hand should hold a depleted_crystal after grant, got: " + hand);
                return;
            }
            // The granted depleted crystal must carry the same attunement that was given to
            // initRemnant.
            if (!class_2960.method_60654("cobblemon:mewtwo")
                    .equals(CrystalData.getAttunement(hand))) {
                helper.method_35995("Depleted crystal should be attuned to cobblemon:mewtwo, got: "
                        + CrystalData.getAttunement(hand));
                return;
            }
            if (!sl.method_8320(abs).method_26215()) {
                helper.method_35995("Block at abs should be AIR after grant, blockState=" + sl.method_8320(abs));
                return;
            }
            if (RemnantSavedData.get(server).get(rid) != null) {
                helper.method_35995("Index record should be null after grant, but still present");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                RemnantSavedData.get(server).remove(rid);
                sl.method_8652(abs, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
            }
            helper.method_35995("depletedGrant_happyPath threw: " + t);
        }
    }

    /** Shared latch: after the grant, a later crystal claim on the same remnant latches out. */
    public static void depletedGrant_sharedLatch(class_4516 helper) {
        class_3218 sl = helper.method_35943();
        MinecraftServer server = sl.method_8503();
        class_2338 abs = helper.method_36052(new class_2338(1, 1, 1));
        UUID rid = UUID.randomUUID();
        try {
            sl.method_8652(abs, ModRegistries.REMNANT_BLOCK.get().method_9564(), 3);
            if (!(sl.method_8321(abs) instanceof RemnantBlockEntity be)) {
                helper.method_35995("Expected RemnantBlockEntity at abs pos, got: " + sl.method_8321(abs));
                return;
            }
            be.initRemnant(rid, class_2960.method_60654("cobblemon:mewtwo"),
                    sl.method_8510() + 1000L, UUID.randomUUID());

            class_3222 p = GameTestPlayers.create(helper);
            p.method_6122(class_1268.field_5808, class_1799.field_8037);

            Optional<ClaimResult> grant = be.tryGrantDepleted(sl, p);
            if (!grant.isPresent() || grant.get() != ClaimResult.SUCCESS) {
                helper.method_35995("tryGrantDepleted should return Optional.of(SUCCESS), got: " + grant);
                return;
            }

            class_1799 crystal = new class_1799(ModRegistries.LEGENDARY_CRYSTAL.get());
            // The same player then claims with a fresh legendary crystal. The test expects
            // ALREADY_CLAIMED and an unchanged, unattuned crystal.
            Optional<ClaimResult> claim = be.tryClaim(sl, p, crystal);
            if (!claim.isPresent() || claim.get() != ClaimResult.ALREADY_CLAIMED) {
                helper.method_35995("tryClaim after grant should return Optional.of(ALREADY_CLAIMED), got: " + claim);
                return;
            }
            if (CrystalData.isAttuned(crystal)) {
                helper.method_35995("Crystal should NOT be attuned (claim latched out after the grant)");
                return;
            }

            helper.method_36036();
        } catch (Throwable t) {
            // No finally prune; best-effort cleanup on the throw path only.
            try {
                RemnantSavedData.get(server).remove(rid);
                sl.method_8652(abs, class_2246.field_10124.method_9564(), 3);
            } catch (Throwable ignored) {
            }
            helper.method_35995("depletedGrant_sharedLatch threw: " + t);
        }
    }
}
