/*
 * Holds the bodies of the ambient spawner and Omen GameTests; each takes the test helper and ends
 * in either a failure message or a pass. They check the spawner's default config constants, that
 * one planner tick places nothing when the pool size is zero, and that the placement validator
 * rejects world spawn. They also check that proximity onboarding reports a rift only until it is
 * nudged, and how Omen application treats a saved rift record that disagrees with its block
 * entity. Tests that touch shared state, meaning runtime overrides, the saved rift index or placed
 * blocks, undo it in finally blocks. Every body catches Throwable and reports it as a failure.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.economy.omen.OmenService;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.item.omen.OmenItem;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeOverrides;
import net.galvalor.brecher_hyperspace_rifts.spawner.RiftPlannerService;
import net.galvalor.brecher_hyperspace_rifts.spawner.RiftProximityOnboardingService;
import net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig;

public final class AmbientSpawnerGameTestLogic {
    private AmbientSpawnerGameTestLogic() {}

    /**
     * Passes only when the auto-spawner flag is on and both the tick interval and the pool size
     * are positive. The checks run in that order and stop at the first failure, so at most one
     * message is reported.
     */
    public static void defaultOnCadenceConfigGate(class_4516 helper) {
        try {
            if (!FeatureFlags.RIFT_AUTO_SPAWNER) {
                helper.method_35995("RIFT_AUTO_SPAWNER must default to true (S21B flip not applied)");
                return;
            }
            if (SpawnerConfig.SPAWN_TICK_INTERVAL <= 0L) {
                helper.method_35995("SPAWN_TICK_INTERVAL must be > 0, got: " + SpawnerConfig.SPAWN_TICK_INTERVAL);
                return;
            }
            if (SpawnerConfig.RIFT_POOL_SIZE <= 0) {
                helper.method_35995("RIFT_POOL_SIZE must be > 0, got: " + SpawnerConfig.RIFT_POOL_SIZE);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("defaultOnCadenceConfigGate threw: " + t);
        }
    }

    /**
     * Counts pooled rifts before and after one planner tick while the pool is forced to zero and
     * the spawner forced on. Any change in the count fails the test.
     */
    public static void poolSizePreventsPlacement(class_4516 helper) {
        try {
            MinecraftServer server = helper.method_35943().method_8503();
            RiftSavedData rifts = RiftSavedData.get(server);
            // The overrides come from this test's runtime context, so the SpawnerConfig constants
            // themselves are left as they are.
            RuntimeOverrides overrides = GameTestRuntime.context(helper).overrides();
            // Force the automatic planner on with an empty pool, so any placement by the
            // tick below is a regression of the no-placement contract.
            overrides.riftPoolSize(0);
            overrides.riftAutoSpawner(true);
            int countBefore = rifts.poolCount();
            RiftPlannerService.tick(server);
            int countAfter = rifts.poolCount();
            if (countAfter != countBefore) {
                helper.method_35995("Expected no rift placement when RIFT_POOL_SIZE=0, but poolCount changed from "
                    + countBefore + " to " + countAfter);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("poolSizePreventsPlacement threw: " + t);
        } finally {
            // Both overrides are set back to null even when the tick throws, so the forced values
            // do not carry into later tests.
            GameTestRuntime.context(helper).overrides().riftPoolSize(null);
            GameTestRuntime.context(helper).overrides().riftAutoSpawner(null);
        }
    }

    /**
     * Asks the live validator about the overworld's own spawn position. An empty result fails,
     * because orElse(null) never equals the enum constant, and so does a rejection for any other
     * reason.
     */
    public static void protectionRadiusRejectsSpawn(class_4516 helper) {
        try {
            MinecraftServer server = helper.method_35943().method_8503();
            class_3218 ow = server.method_30002();
            class_2338 spawn = ow.method_43126();
            Optional<RiftPlannerService.PlacementFailure> failure =
                RiftPlannerService.checkAmbientRiftPlacement(ow, spawn);
            if (failure.orElse(null) != RiftPlannerService.PlacementFailure.PROTECTED_SPAWN_RADIUS) {
                helper.method_35995("Expected the live placement validator to reject world spawn for the protected radius, got: "
                    + failure);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("protectionRadiusRejectsSpawn threw: " + t);
        }
    }

    /**
     * The id is created before the try so the finally block can remove the seeded record even when
     * a check fails or throws.
     */
    public static void acceptanceWalkOnboarding(class_4516 helper) {
        java.util.UUID riftId = java.util.UUID.randomUUID();
        try {
            MinecraftServer server = helper.method_35943().method_8503();
            class_5321<class_1937> overworld = class_1937.field_25179;
            class_2338 riftPos = helper.method_36052(new class_2338(5, 0, 5));
            // Seeds a SPAWNED, STABLE record at the position the helper derives from (5,0,5), with
            // both trailing longs zero.
            RiftSavedData.RiftRecord record = new RiftSavedData.RiftRecord(
                riftId,
                riftPos,
                overworld,
                RiftTier.STABLE,
                RiftLifecycleState.SPAWNED,
                0L,
                0L);
            RiftSavedData.get(server).upsert(record);

            // One snapshot serves both calls, so the second result can differ only because of the
            // nudged set.
            java.util.Collection<RiftSavedData.RiftRecord> snap =
                RiftSavedData.get(server).snapshot();
            // The player stands on the rift itself in the same dimension, which puts the rift at
            // distance zero.
            class_2338 playerPos = riftPos;
            java.util.Set<java.util.UUID> nudged = new HashSet<>();

            java.util.List<java.util.UUID> ids = RiftProximityOnboardingService.newlyNearbyRiftIds(
                playerPos, overworld, snap, nudged, SpawnerConfig.ONBOARD_NOTIFY_RADIUS);
            if (ids.isEmpty()) {
                helper.method_35995("Expected onboarding to find rift " + riftId + " but got empty list");
                return;
            }
            if (!ids.contains(riftId)) {
                helper.method_35995("Expected onboarding to return rift id " + riftId + " but got: " + ids);
                return;
            }
            // After the rift id is added to the nudged set, the repeated call must leave the rift
            // out.
            nudged.add(riftId);
            java.util.List<java.util.UUID> afterNudge = RiftProximityOnboardingService.newlyNearbyRiftIds(
                playerPos, overworld, snap, nudged, SpawnerConfig.ONBOARD_NOTIFY_RADIUS);
            if (!afterNudge.isEmpty() && afterNudge.contains(riftId)) {
                helper.method_35995("Already-nudged rift must not be returned by newlyNearbyRiftIds");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("acceptanceWalkOnboarding threw: " + t);
        } finally {
            try {
                // Cleanup errors are swallowed so they cannot replace the test's own result.
                RiftSavedData.get(helper.method_35943().method_8503()).remove(riftId);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Sets up a block entity whose seed disagrees with the saved record, then applies a STABLE
     * Omen. The test passes only if the Omen is accepted and takes one item, and both the record
     * and the block entity end STABLE with the record's seed.
     */
    public static void omenUsesAuthoritativeRecord(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        class_2338 pos = helper.method_36052(new class_2338(1, 2, 1));
        java.util.UUID riftId = java.util.UUID.randomUUID();
        try {
            level.method_8652(pos, ModRegistries.RIFT_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(pos) instanceof RiftBlockEntity be)) {
                helper.method_35995("placed rift block did not create a RiftBlockEntity");
                return;
            }

            // Two distinct seeds let the checks tell which one the block entity ended up with: the
            // stale one given to initSpawned or the one written into the record.
            long staleBeSeed = 0x1111L;
            long authoritativeSeed = 0x2222L;
            // initSpawned must also create the saved record; the null check below fails the test
            // if it did not.
            be.initSpawned(riftId, RiftTier.FADING, staleBeSeed);
            RiftSavedData data = RiftSavedData.get(server);
            RiftSavedData.RiftRecord initialized = data.get(riftId);
            if (initialized == null) {
                helper.method_35995("initSpawned did not create the rift record");
                return;
            }
            // The boss sequence is planned from the authoritative seed so the replacement record
            // is consistent with it, and the lifecycle expiry is copied from the record that
            // initSpawned made.
            RiftBossSequence authoritativeSequence = GameTestRuntime.content().sequencePlanner()
                .plan(RiftTier.FADING, authoritativeSeed);
            RiftSavedData.RiftRecord authoritative = new RiftSavedData.RiftRecord(
                riftId,
                pos,
                level.method_27983(),
                RiftTier.FADING,
                authoritativeSeed,
                RiftLifecycleState.SPAWNED,
                initialized.lifecycleExpiry(),
                0L,
                authoritativeSequence);
            data.upsert(authoritative);

            class_3222 player = GameTestPlayers.createUnlisted(helper);
            // A stack of two makes consumption measurable: acceptance must leave exactly one item.
            class_1799 payment = new class_1799(ModRegistries.OMEN_STABLE.get(), 2);
            player.method_6122(class_1268.field_5808, payment);
            OmenService.OmenResult result = OmenService.applyOmen(
                level, pos, player, (OmenItem) payment.method_7909(), payment);
            RiftSavedData.RiftRecord after = data.get(riftId);
            if (result != OmenService.OmenResult.ACCEPTED) {
                helper.method_35995("authoritative Omen application was rejected: " + result);
                return;
            }
            if (payment.method_7947() != 1) {
                helper.method_35995("accepted Omen must consume exactly one item, count=" + payment.method_7947());
                return;
            }
            // The tier must move from FADING to STABLE while state, seed and position keep their
            // authoritative values.
            if (after == null || after.tier() != RiftTier.STABLE || after.state() != RiftLifecycleState.SPAWNED
                || after.seed() != authoritativeSeed || !after.blockPos().equals(pos)) {
                helper.method_35995("Omen did not preserve the authoritative record: " + after);
                return;
            }
            // The block entity must carry the record's seed rather than the stale one, which shows
            // it took the record's values.
            if (be.tier() != RiftTier.STABLE || be.state() != RiftLifecycleState.SPAWNED
                || be.seed() != authoritativeSeed) {
                helper.method_35995("loaded BE did not adopt the authoritative snapshot before retier");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("omenUsesAuthoritativeRecord threw: " + t);
        } finally {
            // Clearing the block and removing the record run in separate try blocks, so a failure
            // in one still lets the other run.
            try { level.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3); }
            catch (Throwable ignored) {}
            try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
        }
    }

    /**
     * Moves the saved record away from the block while keeping all its other fields. applyOmen
     * must then reject with REJECT_NO_RECORD and leave the item stack, the stored record and the
     * block entity's tier as they were.
     */
    public static void omenRejectsMismatchedRecordLocation(class_4516 helper) {
        class_3218 level = helper.method_35943();
        MinecraftServer server = level.method_8503();
        class_2338 pos = helper.method_36052(new class_2338(1, 2, 1));
        java.util.UUID riftId = java.util.UUID.randomUUID();
        try {
            level.method_8652(pos, ModRegistries.RIFT_BLOCK.get().method_9564(), 3);
            if (!(level.method_8321(pos) instanceof RiftBlockEntity be)) {
                helper.method_35995("placed rift block did not create a RiftBlockEntity");
                return;
            }
            be.initSpawned(riftId, RiftTier.FADING, 0x3333L);
            RiftSavedData data = RiftSavedData.get(server);
            RiftSavedData.RiftRecord original = data.get(riftId);
            if (original == null) {
                helper.method_35995("initSpawned did not create the rift record");
                return;
            }
            // Copies every field of the original except the position, which becomes
            // pos.method_10089(5), so only the location disagrees with the block.
            RiftSavedData.RiftRecord mismatched = new RiftSavedData.RiftRecord(
                riftId,
                pos.method_10089(5),
                level.method_27983(),
                original.tier(),
                original.seed(),
                original.state(),
                original.lifecycleExpiry(),
                original.cooldownExpiry(),
                original.bossSequence());
            data.upsert(mismatched);

            class_3222 player = GameTestPlayers.createUnlisted(helper);
            class_1799 payment = new class_1799(ModRegistries.OMEN_STABLE.get(), 2);
            player.method_6122(class_1268.field_5808, payment);
            OmenService.OmenResult result = OmenService.applyOmen(
                level, pos, player, (OmenItem) payment.method_7909(), payment);
            if (result != OmenService.OmenResult.REJECT_NO_RECORD) {
                helper.method_35995("mismatched record location must fail closed, got: " + result);
                return;
            }
            // A count of 2 means nothing was consumed, equality with the stored record means the
            // index was not rewritten, and FADING means the block entity was not retiered.
            if (payment.method_7947() != 2 || !mismatched.equals(data.get(riftId))
                || be.tier() != RiftTier.FADING) {
                helper.method_35995("rejected mismatched Omen mutated payment, index, or BE");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("omenRejectsMismatchedRecordLocation threw: " + t);
        } finally {
            // Same separate-try cleanup as in the accepted case.
            try { level.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3); }
            catch (Throwable ignored) {}
            try { RiftSavedData.get(server).remove(riftId); } catch (Throwable ignored) {}
        }
    }
}
