package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/**
 * Embedded-Fabric GameTests for the ambient rift spawner and Omen application.
 */
public class AmbientSpawnerGameTestsFabric implements FabricGameTest {

    // -----------------------------------------------------------------------
    // Gate 1: default-on spawner configuration
    //
    // Assertions (in order):
    //   1. FeatureFlags.RIFT_AUTO_SPAWNER is TRUE by default
    //   2. SpawnerConfig.SPAWN_TICK_INTERVAL is positive
    //   3. SpawnerConfig.RIFT_POOL_SIZE is positive
    // -----------------------------------------------------------------------
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void ambientSpawnerDefaultOnCadenceConfigGate(class_4516 h) {
        AmbientSpawnerGameTestLogic.defaultOnCadenceConfigGate(h);
    }

    // -----------------------------------------------------------------------
    // Gate 2: Pool size is respected — RIFT_POOL_SIZE=0 prevents placement
    //
    // Assertions:
    //   1. With the spawner forced on and RIFT_POOL_SIZE=0 (set via runtime
    //      overrides), RiftPlannerService.tick() does not place any rift
    //      (poolCount unchanged)
    // -----------------------------------------------------------------------
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void ambientSpawnerPoolSizePreventsPlacement(class_4516 h) {
        // The overrides used here are cleared in the logic's finally block, so a failure does not
        // change the spawner for other tests.
        AmbientSpawnerGameTestLogic.poolSizePreventsPlacement(h);
    }

    // -----------------------------------------------------------------------
    // Gate 3: Protection radius rejects spawn position
    //
    // Assertions:
    //   1. The placement validator rejects the overworld spawn position with
    //      PROTECTED_SPAWN_RADIUS.
    // -----------------------------------------------------------------------
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void ambientSpawnerProtectionRadiusRejectsSpawn(class_4516 h) {
        AmbientSpawnerGameTestLogic.protectionRadiusRejectsSpawn(h);
    }

    // -----------------------------------------------------------------------
    // Gate 4: Acceptance walk — proximity onboarding for a SPAWNED rift
    //
    // Assertions:
    //   1. A pre-seeded SPAWNED record in RiftSavedData appears in snapshot()
    //   2. newlyNearbyRiftIds returns a non-empty list with the rift id for a
    //      player at the rift on the same dimension
    //   3. After nudged-add, a subsequent call no longer returns the rift id
    //      (double-nudge guard)
    // -----------------------------------------------------------------------
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void ambientSpawnerAcceptanceWalkOnboarding(class_4516 h) {
        AmbientSpawnerGameTestLogic.acceptanceWalkOnboarding(h);
    }

    /**
     * Gate 5 covers an Omen applied to a rift whose block entity holds a stale seed. The
     * application must be accepted and must consume one item. It must also retier the saved record
     * to STABLE while keeping its seed, state and position, and the block entity must adopt that
     * record.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void omenUsesAuthoritativeRecord(class_4516 h) {
        AmbientSpawnerGameTestLogic.omenUsesAuthoritativeRecord(h);
    }

    /**
     * Gate 6 covers a saved record whose position does not match the block. The Omen must return
     * REJECT_NO_RECORD and must not change the payment, the stored record or the block entity.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 20)
    public void omenRejectsMismatchedRecordLocation(class_4516 h) {
        AmbientSpawnerGameTestLogic.omenRejectsMismatchedRecordLocation(h);
    }
}
