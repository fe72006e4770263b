/*
 * Game-test entry points that each build a small fixture in the test world, drive ArenaPlacer
 * placement, resolve or validation (or the raid factory and transit service), and compare the
 * results against positions and facings derived independently. Fixtures are written as blocks plus
 * DATA structure-block markers, captured into a template, then cleared, so whatever the checks
 * later find in the world came from placement. Expected coordinates are rebuilt from cellCentre, a
 * halfSize of 2 and a floor at Y 64, so they do not depend on where the category puts the cell.
 * Each test returns at its first mismatch after reporting a failure message, and catches any
 * Throwable so exceptions become failures too. Tests that swap the published arena catalog or
 * create raids restore the catalog and clean up in finally, because that catalog is shared by
 * every test run afterwards.
 */
package net.galvalor.brecher_hyperspace_rifts.gametest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2515;
import net.minecraft.class_2633;
import net.minecraft.class_2776;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_4516;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaCatalog;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaDefinition;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaLayout;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaMarkerMetadata;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaPlacer;
import net.galvalor.brecher_hyperspace_rifts.arena.ArenaRequest;
import net.galvalor.brecher_hyperspace_rifts.arena.DefaultArenas;
import net.galvalor.brecher_hyperspace_rifts.dimension.BrecherRegion;
import net.galvalor.brecher_hyperspace_rifts.dimension.RaidTransitService;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.WorldBossEntityBuilder;
import net.galvalor.brecher_hyperspace_rifts.player.RiftDamageProtectionPolicy;
import net.galvalor.brecher_hyperspace_rifts.raid.BrecherRaidInstance;
import net.galvalor.brecher_hyperspace_rifts.raid.RaidOutcome;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTierProfiles;

/**
 * Arena placement game tests. Covers: marker-grammar resolution against a
 * real StructureTemplate; the no-marker fallback to the procedural-legacy
 * anchors; template rotation mapping blocks AND markers together; facing
 * rotation and first-marker-wins selection; authored boss and player
 * facings at spawn and transit; the fail-soft resolve fallback chain; and
 * the kill-plane-vs-spawn validation rule. Coordinate mapping is
 * cell-relative, so layouts are deterministic whatever raid id the category
 * hands out. The {@code markerCommand_*} case additionally exercises the
 * authoring command surface (a non-listed op) against those same
 * Structure Blocks.
 */
public final class ArenaGameTestLogic {
    /**
     * Static entry points only; the class is never instantiated.
     */
    private ArenaGameTestLogic() {}

    /**
     * Fixture size as (x, y, z): 5 wide, 3 tall, 5 deep. Layer 0 is the floor, layer 1 holds the
     * markers and layer 2 is the head cell over the player spawn; the halfSize of 2 used
     * throughout is 5 / 2.
     */
    private static final class_2382 SIZE = new class_2382(5, 3, 5);

    /** Definition over a template at test:arenas/gametest, eligible for both systems. */
    private static ArenaDefinition templateDef(String id, int floorLevel, Integer killPlaneOffset) {
        // All template-based tests share this template id and these two system tags. The placement
        // and blocking-issue tests pass the captured template alongside the definition rather than
        // registering one under this id.
        return new ArenaDefinition(id, class_2960.method_60654("test:arenas/gametest"), 1,
                Set.of("incursion", "convergence"), Set.of(), floorLevel, killPlaneOffset, "gametest");
    }

    /** Builds a 5x3x5 source arena at {@code start}: stone floor, optional marker trio. */
    private static class_3499 captureSource(class_3218 level, class_2338 start, boolean withMarkers) {
        // When withMarkers is false the player metadata is null, which skips the whole marker
        // branch of the full overload, so only the stone floor is captured. The boss metadata
        // chosen here is only read when a player marker is also requested.
        return captureSource(level, start, new class_3499(),
                withMarkers ? ArenaPlacer.MARKER_PLAYER_SPAWN : null,
                withMarkers ? ArenaPlacer.MARKER_BOSS_SPAWN : null,
                null);
    }

    /**
     * Builds a source arena with one chosen marker trio at fixed offsets.
     * Blocks and markers are written first and captured together, then the
     * whole source volume is cleared again.
     */
    private static class_3499 captureSource(class_3218 level, class_2338 start,
                                            class_3499 template, String playerMetadata,
                                            String bossMetadata, String additionalPlayerMetadata) {
        // Layer 0 is a 5x5 stone floor over the whole footprint; the placement tests later expect
        // stone at the placed origin and under the boss.
        for (int x = 0; x < SIZE.method_10263(); x++) {
            for (int z = 0; z < SIZE.method_10260(); z++) {
                level.method_8652(start.method_10069(x, 0, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        // Markers sit on layer 1, so each anchor rests on the floor: the player at (2,1,2) over
        // the centre column, the boss at corner (4,1,0), an optional extra player marker at
        // (1,1,1) and the exit at corner (0,1,4). The placement tests expect these offsets back,
        // mapped through the chosen rotation.
        if (playerMetadata != null) {
            // Replaces the stone under the player spawn with a block that the layout test calls
            // non-sturdy; placement is then expected to shim it back to stone.
            level.method_8652(start.method_10069(2, 0, 2), class_2246.field_10620.method_9564(), 3);
            placeMarker(level, start.method_10069(2, 1, 2), playerMetadata);
            placeMarker(level, start.method_10069(4, 1, 0), bossMetadata);
            if (additionalPlayerMetadata != null) placeMarker(level, start.method_10069(1, 1, 1), additionalPlayerMetadata);
            // The exit marker always uses the plain exit constant, with no facing suffix, whatever
            // metadata the caller chose for the spawns.
            placeMarker(level, start.method_10069(0, 1, 4), ArenaPlacer.MARKER_EXIT);
            // Puts a block in the head cell directly above the player spawn; the layout test
            // treats it as a hazard that placement must carve to air.
            level.method_8652(start.method_10069(2, 2, 2), class_2246.field_10382.method_9564(), 3);
        }
        // Captures the whole SIZE volume into the given template, so blocks and DATA markers share
        // one local frame. When the caller passed a template from the structure manager, this
        // fills that managed instance, which is how the validation and raid tests make the fixture
        // reachable by template id.
        template.method_15174(level, start, SIZE, false, null);
        // Clears all three layers after capture, so a structure block, floor or exit block found
        // in the world later can only have come from placement, not from the fixture itself.
        for (int x = 0; x < SIZE.method_10263(); x++) {
            for (int y = 0; y < SIZE.method_10264(); y++) {
                for (int z = 0; z < SIZE.method_10260(); z++) {
                    level.method_8652(start.method_10069(x, y, z), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
        return template;
    }

    /** Captures the rotation fixture with distinct, diagonal authored anchors. */
    private static class_3499 captureFacedSource(class_3218 level, class_2338 start) {
        // North for the player and east for the boss are perpendicular, so the two anchors never
        // share a facing under any rotation. Because the four rotations of each facing are all
        // different, a placement that ignores rotation fails on every non-identity pass.
        return captureSource(level, start, new class_3499(),
                "player_spawn:north", "boss_spawn:east", null);
    }

    /** Clears the world volume a placement may have written around {@code centre}. */
    private static void wipePlaced(class_3218 level, class_2338 centre, int radius) {
        // A fixed Y band 62..68 brackets the placement floor at 64, and the horizontal span is a
        // square of side 2*radius+1. Example: radius 6 clears 13x13 columns by 7 layers, enough
        // for the 5x5 template, while the procedural tests pass 9 to cover the radius-8 platform.
        // Flag 2 omits the neighbour-update bit that flag 3 includes.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int y = 62; y <= 68; y++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    level.method_8652(new class_2338(centre.method_10263() + dx, y, centre.method_10260() + dz),
                            class_2246.field_10124.method_9564(), 2);
                }
            }
        }
    }

    /** Places one DATA structure block with {@code metadata} and flushes its block entity. */
    private static void placeMarker(class_3218 level, class_2338 pos, String metadata) {
        // DATA mode is set on the block-state property here and again on the block entity below;
        // the block state alone cannot carry the metadata string.
        level.method_8652(pos, class_2246.field_10465.method_9564()
                        .method_11657(class_2515.field_11586, class_2776.field_12696),
                3);
        // The block entity must exist straight after the block is set. If it is missing or of
        // another type, setup aborts with an exception that the calling test's catch turns into a
        // failure.
        if (level.method_8321(pos) instanceof class_2633 sbe) {
            sbe.method_11381(class_2776.field_12696);
            sbe.method_11363(metadata);
            sbe.method_5431();
            return;
        }
        throw new IllegalStateException("no StructureBlockEntity at " + pos);
    }

    /**
     * Cell centre derived through the category's own relative mapping,
     * valid for any allocated raid id; the +2 centres the test structure's
     * 5x5 footprint.
     */
    private static class_2338 cellCentre(class_4516 helper) {
        // Relative (2,1,2) is the centre of the 5x5 footprint that the tests capture at relative
        // (0,1,0). Y is dropped to 0 because every expected position rebuilds its Y from floor 64.
        // Example: if relative (0,1,0) maps to (100,5,200), the centre becomes (102,0,202).
        class_2338 abs = helper.method_36052(new class_2338(2, 1, 2));
        return new class_2338(abs.method_10263(), 0, abs.method_10260());
    }

    // --- authoring command ---------------------------------------------

    /**
     * The authoring command places and mutates DATA structure blocks from
     * the placing player's facing and position, and exits are
     * directionless.
     */
    public static void markerCommand_authorsFacedSpawnAndDirectionlessExit(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            // Every placement below is issued as this operator, so position, yaw and permission
            // all come from one player.
            class_3222 operator = GameTestPlayers.createUnlistedOperator(helper);
            // Each placement gets its own column, start plus i on X, so the three markers never
            // overwrite one another.
            class_2338 start = helper.method_36052(new class_2338(0, 1, 0));
            String[][] placements = {
                    {"player_spawn", "player_spawn:west"},
                    {"boss_spawn", "boss_spawn:north"},
                    {"exit", "exit"}};
            // Minecraft yaw runs 0 south, 90 west, 180 north and -90 east, so the first two yaws
            // line up with the expected :west and :north suffixes. The exit run still gets yaw -90
            // (east) and must come out as bare exit with no facing.
            float[] playerYaw = {90f, 180f, -90f};
            for (int i = 0; i < placements.length; i++) {
                class_2338 column = start.method_10069(i, 0, 0);
                // The operator is centred in the column's block at that block's Y, so the
                // command's target is exactly that cell.
                operator.method_5814(column.method_10263() + 0.5D, column.method_10264(), column.method_10260() + 0.5D);
                operator.method_36456(playerYaw[i]);
                // Dispatches the command with the operator's own command source, so the command
                // sees the player's position and yaw set just above.
                level.method_8503().method_3734().method_44252(operator.method_5671(),
                        "brecherhyperspacerifts arenas marker " + placements[i][0]);

                // The marker is expected in the operator's own block cell, not in front of the
                // player.
                class_2338 marker = column;
                // The block and its DATA mode are checked on the block state first, then the block
                // entity's mode and metadata, so a block placed without a configured entity still
                // fails.
                if (!level.method_8320(marker).method_27852(class_2246.field_10465)
                        || level.method_8320(marker).method_11654(class_2515.field_11586) != class_2776.field_12696) {
                    helper.method_35995("marker command did not place a DATA structure block at " + marker);
                    return;
                }
                if (!(level.method_8321(marker) instanceof class_2633 mutableMarker)
                        || mutableMarker.method_11374() != class_2776.field_12696
                        || !placements[i][1].equals(mutableMarker.method_11358())) {
                    helper.method_35995("marker command metadata mismatch at " + marker + ": "
                            + level.method_8321(marker) + " expected=" + placements[i][1]);
                    return;
                }
                // Only the first column tests re-authoring. With yaw -90 (east), the existing
                // player_spawn:west marker must become boss_spawn:east. The check reads
                // mutableMarker, the entity reference taken before the command, so it passes only
                // if that same entity was changed in both kind and facing.
                if (i == 0) {
                    // Re-running the command at an existing DATA block
                    // updates it in place rather than inserting.
                    operator.method_36456(-90f);
                    level.method_8503().method_3734().method_44252(operator.method_5671(),
                            "brecherhyperspacerifts arenas marker boss_spawn");
                    if (!"boss_spawn:east".equals(mutableMarker.method_11358())) {
                        helper.method_35995("marker command could not re-author an existing DATA block: "
                                + mutableMarker.method_11358());
                        return;
                    }
                }
                // Each marker is cleared before the next column so no authored block remains in
                // the test area.
                level.method_8652(marker, class_2246.field_10124.method_9564(), 3);
            }
            // Reached only after all three columns pass.
            helper.method_36036();
        } catch (Throwable t) {
            // Any exception, including one from command dispatch, becomes a failure message
            // instead of escaping the test.
            helper.method_35995("markerCommand_authorsFacedSpawnAndDirectionlessExit threw: " + t);
        }
    }

    // --- placement + markers -------------------------------------------

    public static void templatePlacement_resolvesMarkersAndLayout(class_4516 helper) {
        // The rotation constant and seed 0 used below must give the identity mapping, since every
        // expected position here adds the fixture offsets to origin unchanged.
        try {
            class_3218 level = helper.method_35943();
            // The fixture is captured at relative (0,1,0), the footprint whose centre cellCentre
            // returns, so placing it at that centre lines the two up.
            class_3499 template = captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), true);

            class_2338 centre = cellCentre(helper);
            ArenaDefinition def = templateDef("test:gametest_arena", 0, null);
            ArenaPlacer.ResolvedArena resolved =
                    new ArenaPlacer.ResolvedArena(def, template, class_2470.field_11467, 0L);
            // place writes blocks into the world and returns the layout; the checks that follow
            // inspect both.
            ArenaLayout layout = ArenaPlacer.place(level, centre, resolved);

            // origin is the centre minus halfSize 2 on X and Z at floor Y 64. Example: centre
            // (102,0,202) gives origin (100,64,200), the placed copy of the fixture's (0,0,0)
            // floor cell.
            class_2338 origin = new class_2338(centre.method_10263() - 2, 64, centre.method_10260() - 2); // halfSize 2
            if (!level.method_8320(origin).method_27852(class_2246.field_10340)) {
                helper.method_35995("expected stone floor at template origin " + origin); return;
            }
            // Spawn = bottom-centre of the player-spawn marker block, exactly.
            class_2338 expectedSpawn = new class_2338(centre.method_10263(), 65, centre.method_10260());
            // x+0.5, a whole Y and z+0.5 are exactly representable doubles, so != is a reliable
            // check. Example: block (102,65,202) must give (102.5, 65.0, 202.5).
            if (layout.playerSpawn().field_1352 != expectedSpawn.method_10263() + 0.5
                    || layout.playerSpawn().field_1351 != expectedSpawn.method_10264()
                    || layout.playerSpawn().field_1350 != expectedSpawn.method_10260() + 0.5) {
                helper.method_35995("playerSpawn mismatch: " + layout.playerSpawn()
                        + " expected bottom-centre of " + expectedSpawn);
                return;
            }
            class_2338 expectedBoss = origin.method_10069(4, 1, 0);
            // Only X and Z are compared for the boss; its Y is not asserted in this test.
            if (layout.bossSpawn().field_1352 != expectedBoss.method_10263() + 0.5
                    || layout.bossSpawn().field_1350 != expectedBoss.method_10260() + 0.5) {
                helper.method_35995("bossSpawn mismatch: " + layout.bossSpawn()
                        + " expected bottom-centre of " + expectedBoss);
                return;
            }
            // The fixture uses the plain ArenaPlacer marker constants, which the message calls
            // unsuffixed, and such markers must leave both facings null.
            if (layout.playerFacing() != null || layout.bossFacing() != null) {
                helper.method_35995("legacy unsuffixed markers must retain null facings: player="
                        + layout.playerFacing() + " boss=" + layout.bossFacing());
                return;
            }
            // The exit comes straight from the marker cell at fixture (0,1,4). The Rift Exit block
            // must also be placed there, checked just below.
            class_2338 expectedExit = origin.method_10069(0, 1, 4);
            if (!layout.exitPos().equals(expectedExit)) {
                helper.method_35995("exitPos mismatch: " + layout.exitPos() + " expected " + expectedExit);
                return;
            }
            if (!level.method_8320(expectedExit).method_27852(ModRegistries.RIFT_EXIT_BLOCK.get())) {
                helper.method_35995("Rift Exit block not placed at " + expectedExit); return;
            }
            // Marker blocks are authoring-only: none may leak into the world.
            if (level.method_8320(expectedSpawn).method_27852(class_2246.field_10465)
                    || level.method_8320(expectedBoss).method_27852(class_2246.field_10465)) {
                helper.method_35995("DATA marker structure block leaked into the world"); return;
            }
            // Spawn shims: clearance carved above the marker, non-sturdy support shimmed.
            if (!level.method_8320(expectedSpawn.method_10084()).method_26215()) {
                helper.method_35995("spawn head-cell hazard not carved: "
                        + level.method_8320(expectedSpawn.method_10084()) + " at " + expectedSpawn.method_10084());
                return;
            }
            // The support is spawn -1 on Y, which is fixture (2,0,2) where the non-sturdy block
            // was captured; after placement it must be stone.
            if (!level.method_8320(expectedSpawn.method_10074()).method_27852(class_2246.field_10340)) {
                helper.method_35995("non-sturdy spawn support was not shimmed to stone: "
                        + level.method_8320(expectedSpawn.method_10074()));
                return;
            }
            // With a null kill-plane offset, the expected automatic plane for this fixture is 58,
            // six blocks below floor Y 64.
            if (layout.killPlaneY() != 58) {
                helper.method_35995("killPlaneY " + layout.killPlaneY() + " expected 58");
                return;
            }
            // Radius 6 covers the 5x5 footprint around the centre with margin, leaving the cell
            // empty for other tests.
            wipePlaced(level, centre, 6);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_resolvesMarkersAndLayout threw: " + t);
        }
    }

    public static void templatePlacement_rotationMapsMarkersWithBlocks(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_3499 template = captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), true);

            class_2338 centre = cellCentre(helper);
            ArenaDefinition def = templateDef("test:gametest_arena_rot", 0, null);
            ArenaPlacer.ResolvedArena resolved =
                    new ArenaPlacer.ResolvedArena(def, template, class_2470.field_11463, 1L);
            ArenaLayout layout = ArenaPlacer.place(level, centre, resolved);

            class_2338 origin = new class_2338(centre.method_10263() - 2, 64, centre.method_10260() - 2);
            // The pivot (2,0,2) is the footprint's centre column, the same halfSize offset that
            // separates origin from centre, so rotating about it keeps the arena centred on
            // centre.
            class_2338 pivot = new class_2338(2, 0, 2);

            // The player-spawn cell sits on the pivot column (relative
            // (2,1,2)): any rotation keeps it on the cell centre column.
            class_2338 expectedSpawn = new class_2338(centre.method_10263(), 65, centre.method_10260());
            // Only X and Z are checked: a turn about the pivot column leaves (2,*,2) where it is.
            if (layout.playerSpawn().field_1352 != expectedSpawn.method_10263() + 0.5
                    || layout.playerSpawn().field_1350 != expectedSpawn.method_10260() + 0.5) {
                helper.method_35995("rotated playerSpawn must stay on the pivot column, got " + layout.playerSpawn());
                return;
            }
            // The expected boss is fixture (4,1,0) put through the template's own static position
            // transform, with the same rotation and pivot and no mirroring, then shifted by
            // origin. The test's expectation therefore follows that transform rather than a
            // hand-computed corner.
            class_2338 expectedBoss = class_3499
                    .method_15168(new class_2338(4, 1, 0), class_2415.field_11302, class_2470.field_11463, pivot)
                    .method_10081(origin);
            if (layout.bossSpawn().field_1352 != expectedBoss.method_10263() + 0.5
                    || layout.bossSpawn().field_1350 != expectedBoss.method_10260() + 0.5) {
                helper.method_35995("rotated bossSpawn mismatch: " + layout.bossSpawn()
                        + " expected bottom-centre of " + expectedBoss);
                return;
            }
            // The floor under the rotated boss anchor must be stone, which holds only if the floor
            // blocks were rotated together with the marker.
            if (!level.method_8320(expectedBoss.method_10074()).method_27852(class_2246.field_10340)) {
                helper.method_35995("no rotated floor under boss spawn at " + expectedBoss.method_10074());
                return;
            }
            wipePlaced(level, centre, 6);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_rotationMapsMarkersWithBlocks threw: " + t);
        }
    }

    /**
     * Rotates a distinct facing for every anchor through all four Y
     * rotations; anchors and facings must follow the rotated blocks.
     */
    public static void templatePlacement_rotatesAnchorFacingsAllVariants(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            // The faced fixture authors player_spawn:north at (2,1,2) and boss_spawn:east at
            // (4,1,0), one template shared by all four passes.
            class_3499 template = captureFacedSource(level, helper.method_36052(new class_2338(0, 1, 0)));
            class_2338 centre = cellCentre(helper);
            class_2338 origin = new class_2338(centre.method_10263() - 2, 64, centre.method_10260() - 2);
            class_2338 pivot = new class_2338(2, 0, 2);
            ArenaDefinition def = templateDef("test:gametest_facing_rot", 0, null);
            // All four rotation values run against the same template and centre, with the
            // rotation's ordinal as the seed. wipePlaced at the end of each pass clears the
            // previous rotation's blocks before the next placement.
            for (class_2470 rotation : class_2470.values()) {
                ArenaLayout layout = ArenaPlacer.place(level, centre,
                        new ArenaPlacer.ResolvedArena(def, template, rotation, rotation.ordinal()));

                // The player anchor sits on the pivot column, so only its facing changes between
                // passes; the boss corner moves.
                class_2338 expectedPlayer = class_3499
                        .method_15168(new class_2338(2, 1, 2), class_2415.field_11302, rotation, pivot)
                        .method_10081(origin);
                class_2338 expectedBoss = class_3499
                        .method_15168(new class_2338(4, 1, 0), class_2415.field_11302, rotation, pivot)
                        .method_10081(origin);
                // Whole-vector equality here, so Y must match the marker's layer too, unlike the
                // X/Z-only checks in the earlier tests.
                if (!layout.playerSpawn().equals(new class_243(expectedPlayer.method_10263() + 0.5,
                        expectedPlayer.method_10264(), expectedPlayer.method_10260() + 0.5))) {
                    helper.method_35995(rotation + " player anchor mismatch: " + layout.playerSpawn()
                            + " expected " + expectedPlayer);
                    return;
                }
                if (!layout.bossSpawn().equals(new class_243(expectedBoss.method_10263() + 0.5,
                        expectedBoss.method_10264(), expectedBoss.method_10260() + 0.5))) {
                    helper.method_35995(rotation + " boss anchor mismatch: " + layout.bossSpawn()
                            + " expected " + expectedBoss);
                    return;
                }

                // North and east are the facings authored by captureFacedSource.
                // ArenaMarkerMetadata.rotate under the same rotation gives the reference that
                // layout facings must equal.
                class_2350 expectedPlayerFacing = ArenaMarkerMetadata.rotate(class_2350.field_11043, rotation);
                class_2350 expectedBossFacing = ArenaMarkerMetadata.rotate(class_2350.field_11034, rotation);
                if (layout.playerFacing() != expectedPlayerFacing
                        || layout.bossFacing() != expectedBossFacing) {
                    helper.method_35995(rotation + " facing mismatch: player=" + layout.playerFacing()
                            + " expected=" + expectedPlayerFacing + ", boss=" + layout.bossFacing()
                            + " expected=" + expectedBossFacing);
                    return;
                }
                wipePlaced(level, centre, 6);
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_rotatesAnchorFacingsAllVariants threw: " + t);
        }
    }

    /**
     * Multiple player markers are not rejected; the first valid one in
     * template block order wins.
     */
    public static void templatePlacement_duplicateFacedMarkerFirstWins(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            // Two player markers: north at (2,1,2) and south at (1,1,1). The test does not assume
            // which comes first; it reads the order from the template.
            class_3499 template = captureSource(level, helper.method_36052(new class_2338(0, 1, 0)),
                    new class_3499(), "player_spawn:north", "boss_spawn:east", "player_spawn:south");
            class_2338 firstLocal = null;
            class_2350 firstFacing = null;
            // Scans the captured structure blocks in the template's stored order with default
            // placement settings at zero offset, and stops at the first DATA entry whose metadata
            // parses as a valid player spawn. That entry's local position and facing become the
            // expectation.
            for (class_3499.class_3501 info : template.method_16445(class_2338.field_10980,
                    new class_3492(), class_2246.field_10465)) {
                // Skips entries that have no block-entity data or whose mode is not DATA; mode and
                // metadata are the keys this scan reads from each entry.
                if (info.comp_1343() == null || !"DATA".equals(info.comp_1343().method_10558("mode"))) continue;
                ArenaMarkerMetadata.ParseResult parsed =
                        ArenaMarkerMetadata.parse(info.comp_1343().method_10558("metadata"));
                if (parsed.isValid() && parsed.kind() == ArenaMarkerMetadata.Kind.PLAYER_SPAWN) {
                    firstLocal = info.comp_1341();
                    firstFacing = parsed.facing();
                    break;
                }
            }
            // Either value still null means no marker parsed as a valid faced player spawn, so the
            // fixture itself is broken.
            if (firstLocal == null || firstFacing == null) {
                helper.method_35995("duplicate fixture has no valid player marker");
                return;
            }
            class_2338 centre = cellCentre(helper);
            class_2338 origin = new class_2338(centre.method_10263() - 2, 64, centre.method_10260() - 2);
            class_2338 pivot = new class_2338(2, 0, 2);
            class_2470 rotation = class_2470.field_11463;
            ArenaLayout layout = ArenaPlacer.place(level, centre, new ArenaPlacer.ResolvedArena(
                    templateDef("test:duplicate_facing", 0, null), template, rotation, 1L));
            // Expected spawn and facing both come from the scanned winner, mapped through the same
            // rotation and pivot. The assertion therefore holds whichever marker block order puts
            // first, and fails only if placement picks the other one.
            class_2338 expected = class_3499
                    .method_15168(firstLocal, class_2415.field_11302, rotation, pivot).method_10081(origin);
            class_243 expectedSpawn = new class_243(expected.method_10263() + 0.5, expected.method_10264(),
                    expected.method_10260() + 0.5);
            class_2350 expectedFacing = ArenaMarkerMetadata.rotate(firstFacing, rotation);
            if (!layout.playerSpawn().equals(expectedSpawn)
                    || layout.playerFacing() != expectedFacing) {
                helper.method_35995("duplicate marker replaced first: layout=" + layout.playerSpawn()
                        + "/" + layout.playerFacing() + " expected=" + expectedSpawn + "/" + expectedFacing);
                return;
            }
            wipePlaced(level, centre, 6);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_duplicateFacedMarkerFirstWins threw: " + t);
        }
    }

    public static void templatePlacement_markerlessDefaultsAndShims(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_3499 template = captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), false);

            class_2338 centre = cellCentre(helper);
            // Kill-plane offset -20 exercises the explicit-offset path: floor 64 plus -20 gives
            // 44, checked below.
            ArenaDefinition def = templateDef("test:gametest_arena_bare", 0, -20);
            ArenaPlacer.ResolvedArena resolved =
                    new ArenaPlacer.ResolvedArena(def, template, class_2470.field_11467, 0L);
            ArenaLayout layout = ArenaPlacer.place(level, centre, resolved);

            // With no marker, the player spawn must fall back to the centre column, one block
            // above floor Y 64.
            class_2338 expectedSpawn = new class_2338(centre.method_10263(), 65, centre.method_10260());
            if (layout.playerSpawn().field_1352 != expectedSpawn.method_10263() + 0.5
                    || layout.playerSpawn().field_1350 != expectedSpawn.method_10260() + 0.5) {
                helper.method_35995("markerless playerSpawn must default to the centre, got " + layout.playerSpawn());
                return;
            }
            if (layout.playerFacing() != null || layout.bossFacing() != null) {
                helper.method_35995("markerless template must retain null facings");
                return;
            }
            // Example: centre x 102 gives exit x 104, the last column of the template, which spans
            // x 100..104.
            class_2338 expectedExit = expectedSpawn.method_10069(2, 0, 0); // halfSize 2, +X edge
            if (!layout.exitPos().equals(expectedExit)
                    || !level.method_8320(expectedExit).method_27852(ModRegistries.RIFT_EXIT_BLOCK.get())) {
                helper.method_35995("markerless exit fallback missing at " + expectedExit
                        + " (layout says " + layout.exitPos() + ")");
                return;
            }
            if (layout.killPlaneY() != 44) { // 64 + (-20)
                helper.method_35995("killPlaneY " + layout.killPlaneY() + " expected 44");
                return;
            }
            // The block below the fallback spawn must have a non-empty shape, so the player never
            // spawns over a gap.
            if (level.method_8320(expectedSpawn.method_10074())
                    .method_26220(level, expectedSpawn.method_10074()).method_1110()) {
                helper.method_35995("spawn support missing at " + expectedSpawn.method_10074());
                return;
            }
            wipePlaced(level, centre, 6);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_markerlessDefaultsAndShims threw: " + t);
        }
    }

    // --- default compatibility -----------------------------------------

    public static void proceduralPlacement_matchesLegacyLayout(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_2338 centre = cellCentre(helper);
            ArenaPlacer.ResolvedArena resolved =
                    new ArenaPlacer.ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, 0L);
            ArenaLayout layout = ArenaPlacer.place(level, centre, resolved);

            // Must equal the legacy layout exactly.
            ArenaLayout legacy = ArenaLayout.legacy(centre, 64, 8);
            // The legacy layout is rebuilt under the default arena id with the five-argument
            // constructor and compared whole with equals. legacy(centre, 64, 8) uses floor Y 64
            // and radius 8, matching the corner check below.
            if (!layout.equals(new ArenaLayout("brecher_hyperspace_rifts:default",
                    legacy.playerSpawn(), legacy.bossSpawn(), legacy.exitPos(), legacy.killPlaneY()))) {
                helper.method_35995("procedural layout diverged from legacy: " + layout); return;
            }
            if (layout.playerFacing() != null || layout.bossFacing() != null) {
                helper.method_35995("procedural layout must retain null facings"); return;
            }
            // Example: centre (102,0,202) puts the platform corner at (94,64,194).
            class_2338 corner = new class_2338(centre.method_10263() - 8, 64, centre.method_10260() - 8); // radius 8
            if (!level.method_8320(corner).method_27852(class_2246.field_10340)) {
                helper.method_35995("legacy platform corner missing at " + corner); return;
            }
            if (!level.method_8320(legacy.exitPos()).method_27852(ModRegistries.RIFT_EXIT_BLOCK.get())) {
                helper.method_35995("legacy exit block missing at " + legacy.exitPos()); return;
            }
            // Radius 9 covers the 17x17 platform of radius 8 plus a one-block margin.
            wipePlaced(level, centre, 9);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("proceduralPlacement_matchesLegacyLayout threw: " + t);
        }
    }

    public static void proceduralPlacement_preservesCustomArenaId(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_2338 centre = cellCentre(helper);
            // A custom definition with a null template id. Placement must build the procedural
            // platform yet report this id, not the default one.
            ArenaDefinition custom = new ArenaDefinition("test:procedural_variant", null,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");

            // Seed 5 is used here with the same rotation constant as the identity placements.
            ArenaLayout layout = ArenaPlacer.place(level, centre,
                    new ArenaPlacer.ResolvedArena(custom, null, class_2470.field_11467, 5L));

            if (!custom.arenaId().equals(layout.arenaId())) {
                helper.method_35995("procedural selection lost its catalog id: " + layout.arenaId()); return;
            }
            class_2338 corner = new class_2338(centre.method_10263() - 8, 64, centre.method_10260() - 8);
            if (!level.method_8320(corner).method_27852(class_2246.field_10340)) {
                helper.method_35995("custom procedural platform corner missing at " + corner); return;
            }
            wipePlaced(level, centre, 9);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("proceduralPlacement_preservesCustomArenaId threw: " + t);
        }
    }

    public static void templatePlacement_emptyPaletteFallsBack(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_2338 centre = cellCentre(helper);
            class_2338 source = helper.method_36052(new class_2338(0, 1, 0));
            class_2960 templateId = class_2960.method_60654("test:arenas/gametest_empty_palette");
            // The structure manager returns a template for this id, which is then filled from a
            // 3x3x3 volume. Because the block used elsewhere for clearing is passed as the block
            // to skip, a volume holding only that block leaves the template with no palette.
            class_3499 emptyPalette = level.method_14183().method_15091(templateId);
            emptyPalette.method_15174(level, source, new class_2382(3, 3, 3), false, class_2246.field_10124);
            ArenaDefinition def = new ArenaDefinition("test:empty_palette", templateId,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");

            // The validation report must flag the empty palette by text before any placement is
            // attempted.
            List<String> report = ArenaPlacer.validationReport(def, level.method_14183());
            if (report.stream().noneMatch(s -> s.contains("no block palette"))) {
                helper.method_35995("builder validation missed the empty palette: " + report); return;
            }
            // Placing the empty-palette template directly must not fail. It has to fall back to
            // the default arena id and build the procedural platform, whose corner is checked
            // below.
            ArenaLayout layout = ArenaPlacer.place(level, centre,
                    new ArenaPlacer.ResolvedArena(def, emptyPalette, class_2470.field_11467, 0L));
            if (!"brecher_hyperspace_rifts:default".equals(layout.arenaId())) {
                helper.method_35995("empty-palette template did not fall back: " + layout.arenaId()); return;
            }
            class_2338 corner = new class_2338(centre.method_10263() - 8, 64, centre.method_10260() - 8);
            if (!level.method_8320(corner).method_27852(class_2246.field_10340)) {
                helper.method_35995("empty-palette fallback platform corner missing at " + corner); return;
            }
            wipePlaced(level, centre, 9);
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("templatePlacement_emptyPaletteFallsBack threw: " + t);
        }
    }

    // --- validation ----------------------------------------------------

    /**
     * A kill plane authored above the resolved player-spawn Y is a
     * blocking issue, as is an overflowing offset. Offsets at or below
     * the player-spawn Y stay placeable.
     */
    public static void validation_blocksKillPlaneAboveSpawn(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            // The legacy fixture puts the player marker on layer 1, so every offset below is
            // judged against spawn Y at origin + 1.
            class_3499 template = captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), true);

            // Marker at relative Y 1 -> player-spawn Y = origin + 1.
            if (ArenaPlacer.blockingIssue(templateDef("test:killplane_bad", 0, 2), template).isEmpty()) {
                // Offset 2 puts the plane at origin + 2, one above the spawn at origin + 1, so it
                // must be reported as blocking.
                helper.method_35995("killPlaneOffset +2 (plane above player spawn) must be a blocking issue");
                return;
            }
            // Offset 1 puts the plane at origin + 1, equal to the spawn Y; that is the highest
            // offset that must stay placeable.
            if (ArenaPlacer.blockingIssue(templateDef("test:killplane_equal", 0, 1), template).isPresent()) {
                helper.method_35995("killPlaneOffset +1 (plane at player spawn) must remain placeable");
                return;
            }
            // Integer.MAX_VALUE cannot be added to a positive floor Y without int overflow. It
            // must be reported as blocking rather than allowed to wrap to a negative plane that
            // would pass the above-spawn rule.
            if (ArenaPlacer.blockingIssue(templateDef("test:killplane_overflow", 0, Integer.MAX_VALUE),
                    template).isEmpty()) {
                helper.method_35995("overflowing killPlaneOffset must be a blocking issue");
                return;
            }
            // Offset -8 (plane at origin - 8) and a null offset (automatic plane) must both pass.
            // These checks report through ifPresent instead of returning early.
            ArenaPlacer.blockingIssue(templateDef("test:killplane_ok", 0, -8), template)
                    .ifPresent(s -> helper.method_35995("killPlaneOffset -8 wrongly blocked: " + s));
            ArenaPlacer.blockingIssue(templateDef("test:killplane_auto", 0, null), template)
                    .ifPresent(s -> helper.method_35995("auto kill plane wrongly blocked: " + s));
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("validation_blocksKillPlaneAboveSpawn threw: " + t);
        }
    }

    /**
     * Report-level check over a managed marker fixture: unsuffixed markers
     * report a legacy facing and a legacy warning, and a malformed DATA
     * marker emits the placement-ignore explanation.
     */
    public static void validation_reportsFacingLegacyAndMalformedMarkers(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_2960 templateId = class_2960.method_60654("test:arenas/gametest_marker_validation");
            // The managed template is filled by captureSource below, so validationReport, which
            // receives only the definition and the structure manager, finds this fixture under
            // templateId.
            class_3499 managed = level.method_14183().method_15091(templateId);
            // Legacy player and boss markers plus player_spawn:up at (1,1,1), which the report
            // must call malformed.
            captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), managed,
                    ArenaPlacer.MARKER_PLAYER_SPAWN, ArenaPlacer.MARKER_BOSS_SPAWN,
                    "player_spawn:up");
            ArenaDefinition def = new ArenaDefinition("test:marker_validation", templateId,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");
            List<String> report = ArenaPlacer.validationReport(def, level.method_14183());
            // Report lines are matched by substring, so these phrases are the contract with
            // validationReport: an INFO line for player_spawn showing facing=legacy.
            if (report.stream().noneMatch(s -> s.contains("INFO: player_spawn")
                    && s.contains("facing=legacy"))) {
                helper.method_35995("validation omitted player facing: " + report);
                return;
            }
            // Each legacy marker, player and boss, needs its own warning line.
            if (report.stream().noneMatch(s -> s.contains("legacy unsuffixed player_spawn"))
                    || report.stream().noneMatch(s -> s.contains("legacy unsuffixed boss_spawn"))) {
                helper.method_35995("validation omitted legacy marker warning: " + report);
                return;
            }
            // The malformed-marker line must quote the raw metadata and say the marker is ignored
            // at placement.
            if (report.stream().noneMatch(s -> s.contains("malformed DATA marker")
                    && s.contains("player_spawn:up") && s.contains("ignored at placement"))) {
                helper.method_35995("validation omitted malformed marker warning: " + report);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("validation_reportsFacingLegacyAndMalformedMarkers threw: " + t);
        }
    }

    /**
     * Authoring diagnostics must describe the marker runtime actually uses.
     * The faced player marker wins in block order, so the report must name
     * its facing and must not attribute a legacy warning to the non-winning
     * unsuffixed duplicate.
     */
    public static void validation_reportsLegacyOnlyForWinningMarker(class_4516 helper) {
        try {
            class_3218 level = helper.method_35943();
            class_2960 templateId = class_2960.method_60654("test:arenas/gametest_marker_first_wins");
            class_3499 managed = level.method_14183().method_15091(templateId);
            // A legacy player marker at (2,1,2) and a faced player_spawn:north at (1,1,1), so the
            // report has two player markers to choose between.
            captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), managed,
                    ArenaPlacer.MARKER_PLAYER_SPAWN, "boss_spawn:east", "player_spawn:north");
            ArenaDefinition def = new ArenaDefinition("test:marker_first_wins", templateId,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");
            List<String> report = ArenaPlacer.validationReport(def, level.method_14183());
            // The duplicate warning must carry the count 2 and the first-in-block-order rule.
            if (report.stream().noneMatch(s -> s.contains("2 player_spawn markers")
                    && s.contains("first in template block order wins"))) {
                helper.method_35995("validation omitted duplicate marker warning: " + report);
                return;
            }
            if (report.stream().noneMatch(s -> s.contains("INFO: player_spawn")
                    && s.contains("facing=north"))) {
                helper.method_35995("validation did not report the winning faced marker: " + report);
                return;
            }
            // Any legacy player_spawn warning fails the test, because the unsuffixed marker is not
            // the one that wins.
            if (report.stream().anyMatch(s -> s.contains("legacy unsuffixed player_spawn"))) {
                helper.method_35995("validation attributed a non-winning legacy duplicate to runtime: " + report);
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("validation_reportsLegacyOnlyForWinningMarker threw: " + t);
        }
    }

    // --- authored facings at runtime -----------------------------------

    /**
     * An authored boss facing, rotated with the arena, is applied to the
     * spawned boss entity's synced, body and head yaw and stored as the
     * raid's boss rest yaw.
     */
    public static void worldBossSpawn_appliesAuthoredFacing(class_4516 helper) {
        class_3218 level = helper.method_35943();
        // The live catalog is saved so finally can republish it. This test publishes its own
        // catalog, which later tests would otherwise inherit.
        ArenaCatalog savedCatalog = GameTestRuntime.content().arenaCatalog();
        UUID raidId = UUID.randomUUID();
        // The boss and raid centre are declared outside try so finally can clean up whatever was
        // created before a failure.
        PokemonEntity boss = null;
        class_2338 raidCentre = null;
        try {
            class_2960 templateId = class_2960.method_60654("test:arenas/gametest_boss_facing");
            class_3499 managed = level.method_14183().method_15091(templateId);
            captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), managed,
                    "player_spawn:north", "boss_spawn:east", null);
            ArenaDefinition def = new ArenaDefinition("test:boss_facing", templateId,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");
            // Publishes a catalog holding the procedural default and this definition, so the raid
            // factory can resolve test:boss_facing by id.
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.build(List.of(DefaultArenas.procedural(), def)));
            // Seed 2 goes in the arena request; the check below requires the resulting layout to
            // face the boss west, a half turn from the authored east.
            Optional<BrecherRaidInstance> raidOpt = GameTestRuntime.context().raidFactory()
                    .create(level, raidId, class_2960.method_60654("cobblemon:rattata"), 100.0F, 1, 3,
                            new ArenaRequest(def.arenaId(), 2L));
            if (raidOpt.isEmpty()) {
                helper.method_35995("could not allocate authored-facing boss raid");
                return;
            }
            BrecherRaidInstance raid = raidOpt.get();
            BrecherRegion region = GameTestRuntime.regions().get(raidId).orElseThrow();
            raidCentre = region.centre();
            class_2350 facing = region.layout().bossFacing();
            if (facing != class_2350.field_11039) {
                helper.method_35995("boss layout facing was not rotated east -> west: " + facing);
                return;
            }
            // Spawns the boss for the raid with the default profile of the fading tier. The empty
            // callback leaves the pokemon unchanged.
            boolean spawned = WorldBossEntityBuilder.spawnAndBind(raid, level,
                    RiftTierProfiles.defaultFor(RiftTier.FADING), class_2960.method_60654("cobblemon:rattata"),
                    pokemon -> {});
            if (!spawned) {
                helper.method_35995("spawnAndBind rejected authored-facing boss");
                return;
            }
            // The test overrides record the last spawned entity, which is how the spawned puppet
            // is reached without searching the world.
            if (!(GameTestRuntime.context(helper).overrides().lastSpawnedEntity() instanceof PokemonEntity entity)) {
                helper.method_35995("spawnAndBind did not expose the authored-facing puppet");
                return;
            }
            boss = entity;
            // The expected yaw is the west direction's yaw. The synced spawn-direction value,
            // entity yaw, body yaw, head yaw and the raid's stored rest yaw are each compared to
            // it with sameYaw.
            float expectedYaw = class_2350.field_11039.method_10144();
            float syncedYaw = boss.method_5841().method_12789(PokemonEntity.getSPAWN_DIRECTION());
            if (!sameYaw(syncedYaw, expectedYaw) || !sameYaw(boss.method_36454(), expectedYaw)
                    || !sameYaw(boss.field_6283, expectedYaw) || !sameYaw(boss.method_5791(), expectedYaw)) {
                helper.method_35995("authored boss yaw mismatch: synced=" + syncedYaw
                        + " entity=" + boss.method_36454() + " body=" + boss.field_6283
                        + " head=" + boss.method_5791() + " expected=" + expectedYaw);
                return;
            }
            if (!sameYaw(raid.bossRestYawForTest(), expectedYaw)) {
                helper.method_35995("raid did not store authored boss rest yaw: " + raid.bossRestYawForTest());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("worldBossSpawn_appliesAuthoredFacing threw: " + t);
        } finally {
            // Cleanup order: remove the boss, abort the raid if it is still registered, wipe the
            // region with radius 9, and republish the saved catalog last, so later tests see the
            // original catalog even when this one failed.
            if (boss != null) {
                try {
                    boss.method_31472();
                } catch (Throwable ignored) {
                    // Best-effort cleanup.
                }
            }
            GameTestRuntime.raid(raidId)
                    .ifPresent(cleanupRaid -> cleanupRaid.completeRaid(RaidOutcome.ABORTED,
                            "authored-facing-gametest-cleanup"));
            if (raidCentre != null) {
                wipePlaced(level, raidCentre, 9);
            }
            GameTestRuntime.publishArenaCatalog(savedCatalog);
        }
    }

    /** Yaw equality modulo full turns. */
    private static boolean sameYaw(float actual, float expected) {
        // The difference is wrapped into one turn before the 0.001-degree tolerance check.
        // Example: actual 270 and expected -90 differ by 360, which wraps to 0, so they count as
        // the same heading.
        return Math.abs(class_3532.method_15393(actual - expected)) < 0.001F;
    }

    /**
     * An authored player facing sets the entry and kill-plane recovery view
     * (level pitch); a legacy arena keeps the default entry yaw and
     * preserves the player's view on recovery. Moving between regions
     * leaves exactly one set of region ownership tags.
     */
    public static void transit_appliesAuthoredFacingAndPreservesLegacyRecovery(class_4516 helper) {
        class_3218 level = helper.method_35943();
        ArenaCatalog savedCatalog = GameTestRuntime.content().arenaCatalog();
        // Two raids are created: one from the authored template, and one through the factory
        // overload that takes no arena request.
        UUID authoredRaidId = UUID.randomUUID();
        UUID legacyRaidId = UUID.randomUUID();
        class_3222 player = null;
        class_2338 authoredCentre = null;
        class_2338 legacyCentre = null;
        try {
            class_2960 templateId = class_2960.method_60654("test:arenas/gametest_transit_facing");
            class_3499 managed = level.method_14183().method_15091(templateId);
            // The authored player faces east and the boss north; only the player facing is checked
            // in this test.
            captureSource(level, helper.method_36052(new class_2338(0, 1, 0)), managed,
                    "player_spawn:east", "boss_spawn:north", null);
            ArenaDefinition def = new ArenaDefinition("test:transit_facing", templateId,
                    1, Set.of("incursion"), Set.of(), 0, null, "gametest");
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.build(List.of(DefaultArenas.procedural(), def)));
            player = GameTestPlayers.create(helper);
            BrecherRaidInstance authored = GameTestRuntime.context().raidFactory()
                    .create(level, authoredRaidId, class_2960.method_60654("cobblemon:rattata"), 100.0F, 1, 3,
                            new ArenaRequest(def.arenaId(), 0L)).orElseThrow();
            BrecherRegion authoredRegion = GameTestRuntime.regions().get(authoredRaidId).orElseThrow();
            authoredCentre = authoredRegion.centre();
            // A starting yaw of 13 and pitch of 27 prove that transit replaces the view instead of
            // keeping it.
            player.method_36456(13.0F);
            player.method_36457(27.0F);
            if (!RaidTransitService.teleportToRegion(player, authoredRaidId, level)) {
                helper.method_35995("authored transit returned false");
                return;
            }
            // Entry must land on the region spawn within samePosition's tolerance, with east's yaw
            // and a level pitch near 0.
            if (!samePosition(player.method_19538(), authoredRegion.spawnPos())
                    || !sameYaw(player.method_36454(), class_2350.field_11034.method_10144())
                    || Math.abs(player.method_36455()) > 0.001F) {
                helper.method_35995("authored entry mismatch: pos=" + player.method_19538()
                        + " yaw=" + player.method_36454() + " pitch=" + player.method_36455());
                return;
            }
            // Joining the raid puts the player under arena containment, which the tick below acts
            // on.
            authored.addPlayer(player, authored.sharedCurrentHealth());
            // Drops the player one block below the kill plane and scrambles the view to 31/-24.
            // One containment tick must return them to the spawn with east's yaw and pitch 0.
            player.method_5814(authoredRegion.spawnPos().field_1352, authoredRegion.killPlaneY() - 1,
                    authoredRegion.spawnPos().field_1350);
            player.method_36456(31.0F);
            player.method_36457(-24.0F);
            BrecherRaidInstance.tickArenaContainment(level.method_8503());
            if (!samePosition(player.method_19538(), authoredRegion.spawnPos())
                    || !sameYaw(player.method_36454(), class_2350.field_11034.method_10144())
                    || Math.abs(player.method_36455()) > 0.001F) {
                helper.method_35995("authored recovery mismatch: pos=" + player.method_19538()
                        + " yaw=" + player.method_36454() + " pitch=" + player.method_36455());
                return;
            }
            // Created without an arena request, so this region is expected to use the legacy
            // default layout and its entry yaw of 180.
            BrecherRaidInstance legacy = GameTestRuntime.context().raidFactory()
                    .create(level, legacyRaidId, class_2960.method_60654("cobblemon:rattata"), 100.0F, 1)
                    .orElseThrow();
            BrecherRegion legacyRegion = GameTestRuntime.regions().get(legacyRaidId).orElseThrow();
            legacyCentre = legacyRegion.centre();
            if (!RaidTransitService.teleportToRegion(player, legacyRaidId, level)) {
                helper.method_35995("legacy transit returned false");
                return;
            }
            // Counts tags with the region_id= and region_epoch= prefixes. After the move there
            // must be exactly one of each, naming the legacy raid id and the legacy region's
            // epoch, so no tag from the authored region survives.
            long regionIdTags = player.method_5752().stream()
                    .filter(tag -> tag.startsWith("brecher_hyperspace_rifts:region_id=")).count();
            long regionEpochTags = player.method_5752().stream()
                    .filter(tag -> tag.startsWith("brecher_hyperspace_rifts:region_epoch=")).count();
            if (regionIdTags != 1L || regionEpochTags != 1L
                    || !player.method_5752().contains("brecher_hyperspace_rifts:region_id=" + legacyRaidId)
                    || !player.method_5752().contains("brecher_hyperspace_rifts:region_epoch="
                            + legacyRegion.epoch())) {
                helper.method_35995("region handoff retained stale ownership tags: " + player.method_5752());
                return;
            }
            // The authored raid is ended after the handoff check and before the view check, so the
            // legacy entry view of yaw 180 and pitch 0 must still hold once that raid completes.
            authored.completeRaid(RaidOutcome.ABORTED, "authored-transit-handoff");
            if (!sameYaw(player.method_36454(), 180.0F) || Math.abs(player.method_36455()) > 0.001F) {
                helper.method_35995("legacy entry default changed: yaw=" + player.method_36454()
                        + " pitch=" + player.method_36455());
                return;
            }
            // The same fall below the kill plane, now with view 37/-21. Legacy recovery must
            // restore the position only and leave yaw and pitch as the player had them.
            legacy.addPlayer(player, legacy.sharedCurrentHealth());
            player.method_5814(legacyRegion.spawnPos().field_1352, legacyRegion.killPlaneY() - 1,
                    legacyRegion.spawnPos().field_1350);
            player.method_36456(37.0F);
            player.method_36457(-21.0F);
            BrecherRaidInstance.tickArenaContainment(level.method_8503());
            if (!samePosition(player.method_19538(), legacyRegion.spawnPos())
                    || !sameYaw(player.method_36454(), 37.0F)
                    || Math.abs(player.method_36455() - -21.0F) > 0.001F) {
                helper.method_35995("legacy recovery no longer preserves view: pos=" + player.method_19538()
                        + " yaw=" + player.method_36454() + " pitch=" + player.method_36455());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("transit_appliesAuthoredFacingAndPreservesLegacyRecovery threw: " + t);
        } finally {
            // Aborts both raids if still registered, sends the player home, wipes each region once
            // (the second only when its centre differs), then restores the catalog.
            GameTestRuntime.raid(authoredRaidId)
                    .ifPresent(raid -> raid.completeRaid(RaidOutcome.ABORTED, "authored-transit-cleanup"));
            GameTestRuntime.raid(legacyRaidId)
                    .ifPresent(raid -> raid.completeRaid(RaidOutcome.ABORTED, "legacy-transit-cleanup"));
            if (player != null) {
                try {
                    RaidTransitService.teleportHome(player);
                } catch (Throwable ignored) {
                    // Best-effort cleanup.
                }
            }
            if (authoredCentre != null) {
                wipePlaced(level, authoredCentre, 9);
            }
            if (legacyCentre != null && !legacyCentre.equals(authoredCentre)) {
                wipePlaced(level, legacyCentre, 9);
            }
            GameTestRuntime.publishArenaCatalog(savedCatalog);
        }
    }

    private static boolean samePosition(class_243 actual, class_243 expected) {
        // A squared distance under 1e-6 means the two positions lie within 0.001 blocks of each
        // other.
        return actual.method_1025(expected) < 1e-06;
    }

    // --- resolve fallback ----------------------------------------------

    /**
     * Every unresolvable request (null request, empty catalog, unknown id,
     * missing template, blocking-invalid template) resolves to the
     * procedural default without a template.
     */
    public static void arenaResolve_failSoftFallbackChain(class_4516 helper) {
        class_3218 level = helper.method_35943();
        // The catalog is saved because this test publishes four different ones in turn.
        ArenaCatalog saved = GameTestRuntime.content().arenaCatalog();
        try {
            // A null request must yield the procedural default id and no template.
            ArenaPlacer.ResolvedArena resolved = ArenaPlacer.resolve(level, null);
            if (resolved.template() != null || !"brecher_hyperspace_rifts:default".equals(resolved.def().arenaId())) {
                helper.method_35995("null request must resolve to the procedural default, got "
                        + resolved.def().arenaId());
                return;
            }
            // Default-only catalog with an unregistered id. The fallback must also keep the
            // request's variant seed, 42, not reset it.
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.defaultOnly());
            resolved = ArenaPlacer.resolve(level, new ArenaRequest("test:never_registered", 42L));
            if (resolved.template() != null || !"brecher_hyperspace_rifts:default".equals(resolved.def().arenaId())
                    || resolved.variantSeed() != 42L) {
                helper.method_35995("null-catalog resolve must fall back to the default and keep the seed, got "
                        + resolved.def().arenaId() + " seed=" + resolved.variantSeed());
                return;
            }
            // A catalog holding only the procedural default; an unknown id must fall back to it.
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.build(List.of(DefaultArenas.procedural())));
            resolved = ArenaPlacer.resolve(level, new ArenaRequest("test:ghost", 7L));
            if (resolved.template() != null || !"brecher_hyperspace_rifts:default".equals(resolved.def().arenaId())) {
                helper.method_35995("unknown arenaId must fall back to the default, got " + resolved.def().arenaId());
                return;
            }
            // The definition names a template id under which no template exists. Resolve must fall
            // back to the procedural default instead of returning this definition with no
            // template.
            ArenaDefinition ghost = new ArenaDefinition("test:no_template",
                    class_2960.method_60654("test:arenas/does_not_exist"), 1, Set.of("incursion", "convergence"),
                    Set.of(), 0, null, "gametest");
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.build(List.of(DefaultArenas.procedural(), ghost)));
            resolved = ArenaPlacer.resolve(level, new ArenaRequest("test:no_template", 9L));
            if (resolved.template() != null || !"brecher_hyperspace_rifts:default".equals(resolved.def().arenaId())) {
                helper.method_35995("missing structure template must fall back to procedural, got "
                        + resolved.def().arenaId());
                return;
            }
            class_2960 blankId = class_2960.method_60654("test:arenas/gametest_blank");
            // The structure manager call leaves an empty, never-captured template under this id.
            // The template exists but has no palette, which is the blocking-invalid case.
            level.method_14183().method_15091(blankId);
            ArenaDefinition blank = new ArenaDefinition("test:blank", blankId, 1, Set.of("incursion", "convergence"),
                    Set.of(), 0, null, "gametest");
            GameTestRuntime.publishArenaCatalog(ArenaCatalog.build(List.of(DefaultArenas.procedural(), blank)));
            resolved = ArenaPlacer.resolve(level, new ArenaRequest("test:blank", 11L));
            if (resolved.template() != null || !"brecher_hyperspace_rifts:default".equals(resolved.def().arenaId())) {
                helper.method_35995("blocking-invalid (empty) template must fall back to procedural, got "
                        + resolved.def().arenaId());
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("arenaResolve_failSoftFallbackChain threw: " + t);
        } finally {
            // Restores the saved catalog whatever way the test ended.
            GameTestRuntime.publishArenaCatalog(saved);
        }
    }

    // --- damage protection policy --------------------------------------

    public static void damageProtectionPolicy_loadsOutsideMixinPackage(class_4516 helper) {
        try {
            // A class inside a Mixin package cannot be loaded directly by other code. The package
            // name must not contain a .mixin. segment, and the calls below only succeed if the
            // class loads.
            String packageName = RiftDamageProtectionPolicy.class.getPackageName();
            if (packageName.contains(".mixin.")) {
                helper.method_35995("RiftDamageProtectionPolicy must not live in a reserved mixin package");
                return;
            }
            // Checked combinations: (true, false) must block, while (true, true) and (false,
            // false) must not. The (false, true) combination is not checked.
            if (!RiftDamageProtectionPolicy.shouldBlockDamage(true, false)
                    || RiftDamageProtectionPolicy.shouldBlockDamage(true, true)
                    || RiftDamageProtectionPolicy.shouldBlockDamage(false, false)) {
                helper.method_35995("RiftDamageProtectionPolicy returned an invalid protection decision");
                return;
            }
            helper.method_36036();
        } catch (Throwable t) {
            helper.method_35995("damageProtectionPolicy_loadsOutsideMixinPackage threw: " + t);
        }
    }
}
