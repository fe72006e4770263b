/*
 * Registers the arena game tests with NeoForge; each method forwards its GameTestHelper to a
 * static method of ArenaGameTestLogic. Between them the logic methods cover marker authoring,
 * template and procedural placement, validation reports, boss facing and arena resolution. The
 * registration methods keep no state of their own and set only the template and timeout.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * NeoForge registration of the arena game tests, all on template {@code empty}.
 */
@GameTestHolder("brecher_hyperspace_rifts")
@PrefixGameTestTemplate(false)
public class ArenaGameTestsNeoForge {

    /**
     * Each test gets 100 ticks, five seconds at 20 ticks per second, for the logic to call succeed
     * or fail on the helper; if neither happens in time, the framework fails the test on timeout.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void markerCommandAuthorsFacedSpawnAndDirectionlessExit(GameTestHelper h) {
        // The test is registered under the name of this annotated method, which drops the
        // underscore used in the logic method's name.
        ArenaGameTestLogic.markerCommand_authorsFacedSpawnAndDirectionlessExit(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementResolvesMarkersAndLayout(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_resolvesMarkersAndLayout(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementRotationMapsMarkersWithBlocks(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_rotationMapsMarkersWithBlocks(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementRotatesAnchorFacingsAllVariants(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_rotatesAnchorFacingsAllVariants(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementDuplicateFacedMarkerFirstWins(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_duplicateFacedMarkerFirstWins(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementMarkerlessDefaultsAndShims(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_markerlessDefaultsAndShims(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void proceduralPlacementMatchesLegacyLayout(GameTestHelper h) {
        ArenaGameTestLogic.proceduralPlacement_matchesLegacyLayout(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void proceduralPlacementPreservesCustomArenaId(GameTestHelper h) {
        ArenaGameTestLogic.proceduralPlacement_preservesCustomArenaId(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void templatePlacementEmptyPaletteFallsBack(GameTestHelper h) {
        ArenaGameTestLogic.templatePlacement_emptyPaletteFallsBack(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void validationBlocksKillPlaneAboveSpawn(GameTestHelper h) {
        ArenaGameTestLogic.validation_blocksKillPlaneAboveSpawn(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void validationReportsFacingLegacyAndMalformedMarkers(GameTestHelper h) {
        ArenaGameTestLogic.validation_reportsFacingLegacyAndMalformedMarkers(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void validationReportsLegacyOnlyForWinningMarker(GameTestHelper h) {
        ArenaGameTestLogic.validation_reportsLegacyOnlyForWinningMarker(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void worldBossSpawnAppliesAuthoredFacing(GameTestHelper h) {
        ArenaGameTestLogic.worldBossSpawn_appliesAuthoredFacing(h);
    }

    /**
     * The helper is forwarded unchanged, so the fallback chain under test is resolved entirely
     * inside ArenaGameTestLogic.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public void arenaResolveFailSoftFallbackChain(GameTestHelper h) {
        ArenaGameTestLogic.arenaResolve_failSoftFallbackChain(h);
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public void damageProtectionPolicyLoadsOutsideMixinPackage(GameTestHelper h) {
        ArenaGameTestLogic.damageProtectionPolicy_loadsOutsideMixinPackage(h);
    }
}
