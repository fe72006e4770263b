/*
 * Exposes the arena subsystem checks to the Fabric game-test framework by implementing
 * FabricGameTest. Each public method takes the class_4516 helper and hands it unchanged to one
 * static method of ArenaGameTestLogic, which holds the actual test body. The methods keep no
 * fields or shared state and never call one another, so nothing here depends on the order in which
 * they run. Every method carries the same class_6302 annotation, naming
 * "fabric-gametest-api-v1:empty" and the value 100.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/**
 * Fabric GameTest entry points for arena subsystem tests. Each method is a thin
 * delegate to the shared {@link ArenaGameTestLogic}.
 */
public class ArenaGameTestsFabric implements FabricGameTest {

    /**
     * These two annotation values are written out again on each method rather than shared.
     * Changing them for one test touches only that method, and a new test needs its own copy.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void markerCommandAuthorsFacedSpawnAndDirectionlessExit(class_4516 helper) {
        // The helper is passed straight through, so the logic method works in exactly the context
        // the framework created for this method. This class adds no setup, teardown or failure
        // handling of its own.
        ArenaGameTestLogic.markerCommand_authorsFacedSpawnAndDirectionlessExit(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementResolvesMarkersAndLayout(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_resolvesMarkersAndLayout(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementRotationMapsMarkersWithBlocks(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_rotationMapsMarkersWithBlocks(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementRotatesAnchorFacingsAllVariants(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_rotatesAnchorFacingsAllVariants(helper);
    }

    /**
     * Each public method name is its logic method's name with the underscore dropped. Keep each
     * pair aligned when renaming, so a failing entry here can be traced to its body.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementDuplicateFacedMarkerFirstWins(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_duplicateFacedMarkerFirstWins(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementMarkerlessDefaultsAndShims(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_markerlessDefaultsAndShims(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void proceduralPlacementMatchesLegacyLayout(class_4516 helper) {
        ArenaGameTestLogic.proceduralPlacement_matchesLegacyLayout(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void proceduralPlacementPreservesCustomArenaId(class_4516 helper) {
        ArenaGameTestLogic.proceduralPlacement_preservesCustomArenaId(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void templatePlacementEmptyPaletteFallsBack(class_4516 helper) {
        ArenaGameTestLogic.templatePlacement_emptyPaletteFallsBack(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void validationBlocksKillPlaneAboveSpawn(class_4516 helper) {
        ArenaGameTestLogic.validation_blocksKillPlaneAboveSpawn(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void validationReportsFacingLegacyAndMalformedMarkers(class_4516 helper) {
        ArenaGameTestLogic.validation_reportsFacingLegacyAndMalformedMarkers(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void validationReportsLegacyOnlyForWinningMarker(class_4516 helper) {
        ArenaGameTestLogic.validation_reportsLegacyOnlyForWinningMarker(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void worldBossSpawnAppliesAuthoredFacing(class_4516 helper) {
        ArenaGameTestLogic.worldBossSpawn_appliesAuthoredFacing(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void transitAppliesAuthoredFacingAndPreservesLegacyRecovery(class_4516 helper) {
        ArenaGameTestLogic.transit_appliesAuthoredFacingAndPreservesLegacyRecovery(helper);
    }

    /**
     * This delegate, like the others, reads and writes nothing in this class, so adding, removing
     * or reordering entries cannot change how another entry behaves.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void arenaResolveFailSoftFallbackChain(class_4516 helper) {
        ArenaGameTestLogic.arenaResolve_failSoftFallbackChain(helper);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void damageProtectionPolicyLoadsOutsideMixinPackage(class_4516 helper) {
        ArenaGameTestLogic.damageProtectionPolicy_loadsOutsideMixinPackage(helper);
    }
}
