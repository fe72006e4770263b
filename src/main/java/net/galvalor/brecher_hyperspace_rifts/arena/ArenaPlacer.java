package net.galvalor.brecher_hyperspace_rifts.arena;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3793;
import net.minecraft.class_5819;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Arena placement for region slots. An {@link ArenaRequest} is resolved into a
 * per-episode snapshot, which is then built either from a structure template or as
 * the procedural stone platform.
 *
 * <p>The template origin is set {@code floorLevel} blocks below world Y 64, so the
 * template's floor layer lands on Y 64. Spawns and the exit come from {@code DATA}
 * structure-block markers in the template.</p>
 */
public final class ArenaPlacer {

    /** Marker DATA-block metadata strings. */
    public static final String MARKER_PLAYER_SPAWN = ArenaMarkerMetadata.Kind.PLAYER_SPAWN.id();
    public static final String MARKER_BOSS_SPAWN = ArenaMarkerMetadata.Kind.BOSS_SPAWN.id();
    public static final String MARKER_EXIT = ArenaMarkerMetadata.Kind.EXIT.id();

    /**
     * Immutable per-episode placement snapshot. The loaded template rides along so
     * both placement and the chunk-ticket radius come from this snapshot rather than
     * a template-manager read. The rotation is derived from the variant seed.
     */
    public record ResolvedArena(ArenaDefinition def,
                                @Nullable class_3499 template,
                                class_2470 rotation,
                                long variantSeed) {
        /**
         * Chunk-ticket radius covering this arena's half-footprint plus one chunk of
         * margin. Rotation-independent (90° turns keep both half extents).
         */
        public int ticketRadius() {
            // A platform snapshot has no template. Radius 1 covers the 17×17 slab, which reaches
            // only 8 blocks from the centre.
            if (template == null) return 1;
            class_2382 sz = template.method_15160();
            int halfHoriz = Math.max(sz.method_10263(), sz.method_10260()) / 2;
            // Converts the half-footprint in blocks to chunks (>> 4) and adds one chunk of margin.
            // For example, a 100×40 template gives half 50, 50 >> 4 = 3, so the radius is 4. The
            // outer max keeps the radius at least 1.
            return Math.max(1, (halfHoriz >> 4) + 1);
        }
    }

    /**
     * Resolve a per-episode snapshot. A missing request, an unknown id or a procedural
     * arena yields a platform snapshot; a template that fails to load, is missing,
     * cannot be validated or is rejected by {@link #blockingIssue} is downgraded to
     * the procedural platform with an error log.
     */
    public static ResolvedArena resolve(class_3218 level, @Nullable ArenaRequest request) {
        if (request == null) {
            // With no request, the snapshot uses the platform, seed 0 and the fixed rotation
            // constant.
            return new ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, 0L);
        }
        ArenaCatalog catalog = ServerRuntimeContexts.require(level).content().encounters().arenaCatalog();
        ArenaDefinition def = catalog.byId(request.arenaId()).orElse(null);
        if (def == null) {
            Constants.LOG.warn("[ARENA] unknown arenaId '{}' — falling back to {}",
                    request.arenaId(), "brecher_hyperspace_rifts:default");
            def = DefaultArenas.procedural();
        }
        if (def.isProcedural()) {
            return new ResolvedArena(def, null, class_2470.field_11467, request.variantSeed());
        }
        Optional<class_3499> template;
        // Throwable is caught, not just Exception, so any load failure degrades instead of
        // aborting entry.
        try {
            template = level.method_14183().method_15094(def.structure());
        } catch (Throwable t) {
            // A malformed template file must not abort entry: degrade to the
            // procedural platform, loudly.
            Constants.LOG.error("[ARENA] structure template '{}' for arena '{}' failed to load "
                    + "— falling back to the procedural platform", def.structure(), def.arenaId(), t);
            // The fallback snapshot keeps the request's variant seed; only the arena and template
            // change.
            return new ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, request.variantSeed());
        }
        if (template.isEmpty()) {
            Constants.LOG.error("[ARENA] structure template '{}' for arena '{}' not found — "
                    + "falling back to the procedural platform", def.structure(), def.arenaId());
            return new ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, request.variantSeed());
        }
        Optional<String> blocking;
        try {
            blocking = blockingIssue(def, template.get());
        } catch (Throwable t) {
            // A template whose validation throws degrades like a load failure.
            Constants.LOG.error("[ARENA] arena '{}' could not be validated at placement "
                    + "— falling back to the procedural platform", def.arenaId(), t);
            return new ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, request.variantSeed());
        }
        if (blocking.isPresent()) {
            Constants.LOG.error("[ARENA] arena '{}' rejected at placement ({}) — falling "
                    + "back to the procedural platform", def.arenaId(), blocking.get());
            return new ResolvedArena(DefaultArenas.procedural(), null, class_2470.field_11467, request.variantSeed());
        }
        // Only the low two bits of the seed pick the rotation, so the index is always 0 to 3 even
        // for a negative seed. For example, seed 6 gives index 2 and seed -1 gives index 3. Equal
        // seeds always give the same turn.
        class_2470 rotation = class_2470.values()[(int) (request.variantSeed() & 3)];
        return new ResolvedArena(def, template.get(), rotation, request.variantSeed());
    }

    /**
     * Place the arena and return its layout. Never fails on a template problem: a
     * placement that throws is scrubbed back to air and replaced by the procedural
     * platform.
     */
    public static ArenaLayout place(class_3218 level, class_2338 centre, ResolvedArena resolved) {
        if (resolved.template() == null) {
            // The procedural layout is tagged with the resolved definition's id.
            return placeProcedural(level, centre, resolved.def().arenaId());
        }
        try {
            return placeTemplate(level, centre, resolved);
        } catch (Throwable t) {
            // Any failure, not only RuntimeException, falls back so players are
            // not left in an unbuilt region.
            Constants.LOG.error("[ARENA] template placement for '{}' threw — scrubbing the "
                    + "partial build and overlaying the procedural platform", resolved.def().arenaId(), t);
            try {
                scrubPartialTemplate(level, centre, resolved);
            } catch (Throwable scrub) {
                // The procedural overlay below must still run.
                Constants.LOG.error("[ARENA] partial-build scrub for '{}' also failed — "
                        + "overlaying anyway", resolved.def().arenaId(), scrub);
            }
            // The layout from this fallback carries the default arena id, not the id of the
            // template that failed.
            return placeProcedural(level, centre);
        }
    }

    /**
     * The placement frame for one snapshot: the template origin (shared by the
     * placement call and the partial-build scrub, so both touch the same region)
     * and its placement settings.
     */
    private record TemplateFrame(class_2338 origin, class_3492 settings) {
    }

    /**
     * Both placement and scrub build their frame here, so they agree on the origin and pivot.
     */
    private static TemplateFrame frameFor(class_2338 centre, ResolvedArena resolved) {
        class_2382 size = resolved.template().method_15160();
        int halfX = size.method_10263() / 2;
        int halfZ = size.method_10260() / 2;
        // The template's floor layer sits on Y 64.
        int originY = 64 - resolved.def().floorLevel();
        // For example, a 31-wide template has half 15 and an origin X of centre-15, so it covers
        // centre-15 through centre+15.
        class_2338 origin = new class_2338(centre.method_10263() - halfX, originY, centre.method_10260() - halfZ);
        // Rotate about the footprint centre so the rotated template stays centred
        // on the region centre.
        class_3492 settings = new class_3492()
                .method_15123(resolved.rotation())
                .method_15119(new class_2338(halfX, 0, halfZ))
                .method_15133(true)
                .method_16184(class_3793.field_16718);
        return new TemplateFrame(origin, settings);
    }

    /**
     * Recovery for a template placement that wrote blocks before throwing: sets
     * every non-air block inside the template's placement box, expanded by 2 and
     * clamped to the build range, back to air.
     */
    private static void scrubPartialTemplate(class_3218 level, class_2338 centre,
                                             ResolvedArena resolved) {
        TemplateFrame frame = frameFor(centre, resolved);
        // The box comes from the same frame as the placement, so the scrub covers exactly the
        // region the placement could have written. Only Y is clamped; X and Z keep the expanded
        // box.
        class_3341 box = resolved.template().method_16187(frame.settings(), frame.origin())
                .method_35410(2);
        // The top bound is exclusive, hence the -1.
        int minY = Math.max(box.method_35416(), level.method_31607());
        int maxY = Math.min(box.method_35419(), level.method_31600() - 1);
        class_2680 air = class_2246.field_10124.method_9564();
        // One mutable position is reused for every cell instead of allocating one per block.
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = box.method_35415(); x <= box.method_35418(); x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = box.method_35417(); z <= box.method_35420(); z++) {
                    m.method_10103(x, y, z);
                    // Air cells are skipped, so only blocks the placement left behind are
                    // rewritten.
                    if (!level.method_8320(m).method_26215()) {
                        level.method_8652(m, air, 2);
                    }
                }
            }
        }
    }

    /**
     * Procedural / fallback platform: a 17×17 stone slab at world Y 64 centred on
     * the region centre, with the legacy spawn layout.
     */
    public static ArenaLayout placeProcedural(class_3218 level, class_2338 centre) {
        return placeProcedural(level, centre, "brecher_hyperspace_rifts:default");
    }

    private static ArenaLayout placeProcedural(class_3218 level, class_2338 centre,
                                               String arenaId) {
        class_2680 floor = class_2246.field_10340.method_9564();
        class_2338.class_2339 m = new class_2338.class_2339();
        // Offsets -8 through 8 inclusive give 17 cells per axis.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                m.method_10103(centre.method_10263() + dx, 64,
                        centre.method_10260() + dz);
                level.method_8652(m, floor, 2);
            }
        }
        // Legacy spawn shape, tagged with this arena's id.
        ArenaLayout legacy = ArenaLayout.legacy(centre, 64, 8);
        ArenaLayout layout = new ArenaLayout(
                arenaId,
                legacy.playerSpawn(), legacy.playerFacing(),
                legacy.bossSpawn(), legacy.bossFacing(),
                legacy.exitPos(), legacy.killPlaneY());
        // The exit block is set after the floor so that the floor loop cannot overwrite it.
        level.method_8652(layout.exitPos(), ModRegistries.RIFT_EXIT_BLOCK.get().method_9564(),
                2);
        return layout;
    }

    /**
     * Place a real template and derive the layout from its DATA markers. Falls back
     * to the procedural platform when the template places nothing; missing markers
     * get logged defaults, and spawn cells are shimmed to be standable.
     */
    private static ArenaLayout placeTemplate(class_3218 level, class_2338 centre,
                                             ResolvedArena resolved) {
        ArenaDefinition def = resolved.def();
        class_3499 template = resolved.template();
        class_2382 size = template.method_15160();
        // Same formula as frameFor; used here only to derive the default kill plane.
        int originY = 64 - def.floorLevel();
        TemplateFrame frame = frameFor(centre, resolved);
        class_2338 origin = frame.origin();
        class_3492 settings = frame.settings();

        // The random source is seeded from the variant seed, so the same seed places the template
        // the same way. Flag 2 sends each change to clients.
        boolean placed = template.method_15172(level, origin, origin, settings,
                class_5819.method_43049(resolved.variantSeed()),
                2);
        // No scrub here: this path does not go through place()'s catch.
        if (!placed) {
            Constants.LOG.error("[ARENA] template placement for '{}' returned false (no placeable "
                    + "block palette) — falling back to the procedural platform", def.arenaId());
            return placeProcedural(level, centre);
        }

        // Scan DATA structure-block markers at their placed world positions.
        class_2338 playerSpawn = null;
        class_2338 bossSpawn = null;
        class_2338 exit = null;
        class_2350 playerFacing = null;
        class_2350 bossFacing = null;
        // Passing the placement origin and settings returns marker positions already rotated into
        // world space. Facings are not rotated by this call, so they are rotated by hand below.
        List<class_3499.class_3501> infos = template.method_16445(
                origin, settings, class_2246.field_10465);
        for (class_3499.class_3501 info : infos) {
            class_2487 nbt = info.comp_1343();
            // Only DATA-mode structure blocks are markers; all other structure blocks are skipped.
            if (nbt == null || !"DATA".equals(nbt.method_10558("mode"))) continue;
            ArenaMarkerMetadata.ParseResult marker = ArenaMarkerMetadata.parse(
                    nbt.method_10558("metadata"));
            if (!marker.isValid()) {
                if (marker.status() == ArenaMarkerMetadata.Status.MALFORMED) {
                    Constants.LOG.warn("[ARENA] '{}': ignoring malformed DATA marker '{}' at {} "
                            + "(valid: {})", def.arenaId(), marker.diagnosticMetadata(),
                            info.comp_1341(), ArenaMarkerMetadata.validGrammar());
                } else {
                    Constants.LOG.debug("[ARENA] '{}': ignoring unknown DATA marker '{}' at {}",
                            def.arenaId(), marker.diagnosticMetadata(), info.comp_1341());
                }
                continue;
            }
            switch (marker.kind()) {
                case PLAYER_SPAWN -> {
                    // The first marker in template block order wins; later duplicates are ignored
                    // here and counted in validationReport.
                    if (playerSpawn == null) {
                        playerSpawn = info.comp_1341();
                        playerFacing = marker.facing() != null
                                ? ArenaMarkerMetadata.rotate(marker.facing(), resolved.rotation())
                                : null;
                    }
                }
                case BOSS_SPAWN -> {
                    if (bossSpawn == null) {
                        bossSpawn = info.comp_1341();
                        bossFacing = marker.facing() != null
                                ? ArenaMarkerMetadata.rotate(marker.facing(), resolved.rotation())
                                : null;
                    }
                }
                case EXIT -> {
                    if (exit == null) exit = info.comp_1341();
                }
            }
        }

        // Y 65 is one block above the Y 64 floor layer.
        class_2338 centreSpawn = new class_2338(centre.method_10263(),
                65, centre.method_10260());
        if (playerSpawn == null) {
            Constants.LOG.warn("[ARENA] '{}' has no {} marker — defaulting to the region centre "
                    + "(add a DATA structure block to the template)", def.arenaId(), MARKER_PLAYER_SPAWN);
            playerSpawn = centreSpawn;
        }
        // With no boss marker, the boss shares the player cell, and the second shim below is
        // skipped.
        if (bossSpawn == null) bossSpawn = playerSpawn;
        if (exit == null) {
            // fallbackExit throws when no candidate qualifies. That exception, like one from
            // ensureStandable, reaches place(), which scrubs the partial build and overlays the
            // procedural platform.
            exit = fallbackExit(playerSpawn, bossSpawn, centre);
            Constants.LOG.warn("[ARENA] '{}' has no {} marker — placing the Rift Exit at {} near "
                    + "the player spawn", def.arenaId(), MARKER_EXIT, exit);
        }

        // Make both spawn positions stand on a sturdy block with a 2-high pocket
        // (minimal shims, loudly logged, never a coordinate snap).
        ensureStandable(level, playerSpawn, def.arenaId(), MARKER_PLAYER_SPAWN);
        // Equal cells were already made standable by the call above.
        if (!bossSpawn.equals(playerSpawn)) {
            ensureStandable(level, bossSpawn, def.arenaId(), MARKER_BOSS_SPAWN);
        }
        // This check runs after the shims, so it sees the final spawn cells. A nudged exit never
        // lands in the player pocket, because every candidate is two blocks sideways from the
        // player spawn.
        boolean overlapsPlayer = isInsidePocket(exit, playerSpawn);
        boolean overlapsBoss = isInsidePocket(exit, bossSpawn);
        if (overlapsPlayer || overlapsBoss) {
            class_2338 nudged = fallbackExit(playerSpawn, bossSpawn, centre);
            String pockets = overlapsPlayer && overlapsBoss ? "player and boss"
                    : overlapsPlayer ? "player" : "boss";
            Constants.LOG.warn("[ARENA] '{}': {} marker at {} sits inside the {} spawn pocket "
                    + "— nudging the exit to {} (fix the template)",
                    def.arenaId(), MARKER_EXIT, exit, pockets, nudged);
            exit = nudged;
        }
        // Place the exit as a real block.
        level.method_8652(exit, ModRegistries.RIFT_EXIT_BLOCK.get().method_9564(),
                2);

        // blockingIssue already rejected offsets that overflow, so addExact does not throw for a
        // validated snapshot. The default is min(58, originY - 2). For example, floorLevel 0 gives
        // originY 64 and a kill plane at 58, while floorLevel 10 gives originY 54 and a kill plane
        // at 52.
        int killPlaneY = def.killPlaneOffset() != null
                ? Math.addExact(64, def.killPlaneOffset())
                : Math.min(58, originY - 2);

        Constants.LOG.info("[ARENA] placed '{}' ({}x{}x{}, rot={}, floorLevel={}) at {}; "
                + "spawn={} facing={} boss={} facing={} exit={} killPlaneY={}",
                def.arenaId(), size.method_10263(), size.method_10264(), size.method_10260(),
                resolved.rotation(), def.floorLevel(), centre,
                playerSpawn, facingName(playerFacing), bossSpawn, facingName(bossFacing), exit,
                killPlaneY);

        return new ArenaLayout(
                def.arenaId(),
                bottomCentre(playerSpawn), playerFacing,
                bottomCentre(bossSpawn), bossFacing,
                exit, killPlaneY);
    }

    private static String facingName(@Nullable class_2350 facing) {
        return facing == null ? "legacy" : facing.method_10151();
    }

    /** A grid cell expanded to its bottom-centre entity position. */
    private static class_243 bottomCentre(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    /**
     * True when {@code pos} is one of the two cells of a marker-anchored 2-high
     * spawn pocket.
     */
    private static boolean isInsidePocket(class_2338 pos, class_2338 anchor) {
        // The pocket is the anchor cell and the cell directly above it.
        return pos.equals(anchor) || pos.equals(anchor.method_10084());
    }

    /**
     * Rift-Exit cell two blocks from the player spawn (east, west, south, then
     * north): the first one that is inside the region square
     * [centre-128, centre+128) and outside the boss spawn pocket. Throws when none
     * qualifies.
     */
    static class_2338 fallbackExit(class_2338 playerSpawn, class_2338 bossSpawn, class_2338 centre) {
        for (class_2350 d : new class_2350[] {class_2350.field_11034, class_2350.field_11039,
                class_2350.field_11035, class_2350.field_11043}) {
            // The candidate keeps the player spawn's Y, so the exit sits beside the pocket at foot
            // level.
            class_2338 candidate = playerSpawn.method_10079(d, 2);
            if (isInsideRegion(candidate, centre)
                    && !isInsidePocket(candidate, bossSpawn)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("no region-safe exit cell near player spawn " + playerSpawn
                + " (boss spawn " + bossSpawn + ", region centre " + centre + ")");
    }

    /** Half-open containment in the 256-block square around the region centre. */
    private static boolean isInsideRegion(class_2338 pos, class_2338 centre) {
        // Half-open bounds: with centre X 0, X runs from -128 through 127 inclusive.
        return pos.method_10263() >= centre.method_10263() - 128
                && pos.method_10263() < centre.method_10263() + 128
                && pos.method_10260() >= centre.method_10260() - 128
                && pos.method_10260() < centre.method_10260() + 128;
    }

    /**
     * Guarantee a standable spawn: a sturdy block under {@code markerPos} and a
     * 2-high air pocket at {@code markerPos}. Shims stone below and carves any
     * non-air block in the pocket, logging each change.
     */
    private static void ensureStandable(class_3218 level, class_2338 markerPos,
                                        String arenaId, String markerKind) {
        // The support cell and both pocket cells must lie inside the build range.
        if (markerPos.method_10264() - 1 < level.method_31607()
                || markerPos.method_10264() + 1 >= level.method_31600()) {
            throw new IllegalArgumentException(markerKind + " marker at " + markerPos
                    + " cannot fit support plus a two-block air pocket in build range ["
                    + level.method_31607() + ", " + level.method_31600() + ")");
        }
        class_2338 below = markerPos.method_10074();
        // Only the upward face of the block below is tested; any block sturdy on that face is kept
        // as is.
        if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) {
            Constants.LOG.warn("[ARENA] '{}': no sturdy floor under {} marker at {} "
                    + "— shimming stone", arenaId, markerKind, markerPos);
            level.method_8652(below, class_2246.field_10340.method_9564(),
                    2);
        }
        // Feet and head cells: anything that is not air is replaced by air.
        for (class_2338 p : new class_2338[] {markerPos, markerPos.method_10084()}) {
            class_2680 state = level.method_8320(p);
            if (!state.method_26215()) {
                Constants.LOG.warn("[ARENA] '{}': {} marker obstructed at {} ({}) — carving air",
                        arenaId, markerKind, p, state);
                level.method_8652(p, class_2246.field_10124.method_9564(),
                        2);
            }
        }
    }

    /** Per-region block budget on template volume. */
    private static final long MAX_TEMPLATE_VOLUME = 256L * 256;

    /**
     * Returns the reason an arena template cannot be placed safely, or empty when
     * it can. Pure data logic on the given template.
     */
    public static Optional<String> blockingIssue(ArenaDefinition def, class_3499 template) {
        class_2382 size = template.method_15160();
        if (size.method_10263() < 1 || size.method_10264() < 1 || size.method_10260() < 1) {
            return Optional.of("empty template");
        }
        // Multiplies in long so three large sides cannot overflow int. The budget is 65536 blocks;
        // for example, 255×1×255 = 65025 passes.
        long volume = (long) size.method_10263() * size.method_10264() * size.method_10260();
        if (volume > MAX_TEMPLATE_VOLUME) {
            return Optional.of("template volume " + volume
                    + " exceeds the per-region block budget " + MAX_TEMPLATE_VOLUME);
        }
        // The footprint must stay strictly below the region width so the rotated
        // template never reaches the region's +X/+Z edge.
        int footprint = Math.max(size.method_10263(), size.method_10260());
        // For example, a 255-wide footprint has half 127, so the origin is centre-127 and the
        // template spans to centre+127. That stays inside the half-open region [centre-128,
        // centre+128).
        if (footprint >= 256) {
            return Optional.of("template footprint " + size.method_10263() + "x"
                    + size.method_10260() + " must stay under the region width "
                    + 256 + " (max "
                    + 255
                    + "; the +X/+Z edge is entity-unsafe under rotation)");
        }
        // The floor must be an actual layer of the template. A floorLevel equal to the height
        // would put the floor above the top layer.
        if (def.floorLevel() >= size.method_10264()) {
            return Optional.of("floorLevel " + def.floorLevel()
                    + " is outside the template height " + size.method_10264());
        }
        // The placed Y span must fit the dimension's build range.
        int originY = 64 - def.floorLevel();
        // Uses fixed bounds rather than the level's, so this stays pure data logic. For example,
        // floorLevel 0 with height 256 spans [64, 320) and fits; height 257 does not fit.
        if (originY < -64
                || originY + size.method_10264() > 320) {
            return Optional.of("template Y span [" + originY + ", "
                    + (originY + size.method_10264()) + ") leaves the dimension build range [-64, 320)");
        }
        // Both spawn anchors need room for support plus a 2-high pocket, and a
        // custom kill plane must not sit above the player spawn.
        FirstMarkers markers = firstMarkers(template);
        // The fallback Y 65 matches the centre spawn that placeTemplate uses when the player
        // marker is missing.
        int playerY = anchorY(def, markers.player(), 65);
        Optional<String> playerPocket = standablePocketIssue(MARKER_PLAYER_SPAWN, playerY);
        if (playerPocket.isPresent()) return playerPocket;
        // Mirrors placement: with no boss marker, the boss uses the player spawn, so that cell is
        // checked again.
        class_2338 bossMarker = markers.boss() != null ? markers.boss() : markers.player();
        int bossY = anchorY(def, bossMarker, 65);
        Optional<String> bossPocket = standablePocketIssue(MARKER_BOSS_SPAWN, bossY);
        if (bossPocket.isPresent()) return bossPocket;
        if (def.killPlaneOffset() != null) {
            // Adds in long so an offset near the int limits is caught here rather than by
            // Math.addExact at placement.
            long killPlaneY = 64L + def.killPlaneOffset();
            if (killPlaneY < Integer.MIN_VALUE || killPlaneY > Integer.MAX_VALUE) {
                return Optional.of("killPlaneOffset " + def.killPlaneOffset()
                        + " overflows the integer world-coordinate range");
            }
            // A kill plane equal to the spawn Y passes this check. validationReport still warns
            // when the gap is at most 2.
            if (killPlaneY > playerY) {
                return Optional.of("killPlaneOffset " + def.killPlaneOffset()
                        + " puts the kill plane (Y=" + killPlaneY + ") above the player spawn (Y="
                        + playerY + ") — the containment sweep would teleport players back to spawn forever");
            }
        }
        return Optional.empty();
    }

    /** Template-local positions of the first player and boss markers. */
    private record FirstMarkers(@Nullable class_2338 player, @Nullable class_2338 boss) {

    }

    /**
     * Locate only the first player and first boss marker, stopping as soon as both
     * are found.
     */
    private static FirstMarkers firstMarkers(class_3499 template) {
        class_2338 playerSpawn = null;
        class_2338 bossSpawn = null;
        // Zero origin with default settings yields template-local, unrotated positions. Rotation
        // does not change Y, so the Y values still match placement.
        for (class_3499.class_3501 info : template.method_16445(class_2338.field_10980,
                new class_3492(), class_2246.field_10465)) {
            class_2487 nbt = info.comp_1343();
            if (nbt == null || !"DATA".equals(nbt.method_10558("mode"))) continue;
            ArenaMarkerMetadata.ParseResult marker = ArenaMarkerMetadata.parse(
                    nbt.method_10558("metadata"));
            if (!marker.isValid()) continue;
            switch (marker.kind()) {
                case PLAYER_SPAWN -> { if (playerSpawn == null) playerSpawn = info.comp_1341(); }
                case BOSS_SPAWN -> { if (bossSpawn == null) bossSpawn = info.comp_1341(); }
                default -> {
                    // Exit markers do not affect the spawn anchors.
                }
            }
            // Stops as soon as both spawns are found, because exit markers do not matter for
            // validation.
            if (playerSpawn != null && bossSpawn != null) break;
        }
        return new FirstMarkers(playerSpawn, bossSpawn);
    }

    /**
     * World feet Y is the origin Y plus the marker's local Y. For example, floorLevel 2 and marker
     * local Y 3 give 64 - 2 + 3 = 65.
     */
    private static int anchorY(ArenaDefinition def, @Nullable class_2338 marker, int fallbackY) {
        return marker == null
                ? fallbackY
                : 64 - def.floorLevel() + marker.method_10264();
    }

    /**
     * Checks that a marker feet Y leaves room for a support block below and a
     * 2-high air pocket inside the build range [-64, 320).
     */
    static Optional<String> standablePocketIssue(String marker, int anchorY) {
        // The support cell at Y-1 must be at least -64, and the head cell at Y+1 must be below
        // 320. Together these allow feet Y from -63 to 318.
        if (anchorY - 1 < -64
                || anchorY + 1 >= 320) {
            return Optional.of(marker + " anchor Y=" + anchorY
                    + " cannot fit a support block plus two-block air pocket in build range"
                    + " [-64, 320); marker feet Y must be in [-63, 318]");
        }
        return Optional.empty();
    }

    /**
     * Human-readable validation findings (ERROR / WARN / INFO lines) for one arena.
     */
    public static List<String> validationReport(ArenaDefinition def, class_3485 manager) {
        List<String> issues = new ArrayList<>();
        // A weighted arena without tags belongs to no draw pool.
        if (def.weight() > 0 && def.tags().isEmpty()) {
            issues.add("WARN: no tags — this arena is in NO draw pool (unreachable; set \"tags\" or weight 0)");
        }
        if (def.isProcedural()) {
            if (def.killPlaneOffset() != null || def.floorLevel() != 0) {
                issues.add("WARN: killPlaneOffset/floorLevel are IGNORED for procedural arenas "
                        + "(the platform always uses the legacy layout)");
            }
            return issues;
        }
        Optional<class_3499> template;
        try {
            template = manager.method_15094(def.structure());
        } catch (Exception e) {
            issues.add("ERROR: template '" + def.structure() + "' failed to load: " + e);
            return issues;
        }
        if (template.isEmpty()) {
            issues.add("ERROR: template '" + def.structure() + "' not found (expected data/"
                    + def.structure().method_12836() + "/structure/" + def.structure().method_12832() + ".nbt)");
            return issues;
        }
        Optional<String> blocking;
        try {
            blocking = blockingIssue(def, template.get());
        } catch (Throwable t) {
            // Mirrors resolve(): a damaged template is reported, never propagated.
            issues.add("ERROR: template could not be validated: " + t);
            return issues;
        }
        blocking.ifPresent(issue -> issues.add("ERROR: " + issue));
        // The palette is inspected only once the template passed the blocking checks.
        if (blocking.isEmpty()) {
            try {
                class_2487 saved = template.get().method_15175(new class_2487());
                // Tag type 10 is an NBT compound list. An empty "blocks" list means placement
                // returns false.
                if (saved.method_10554("blocks", 10).isEmpty()) {
                    issues.add("ERROR: template has no block palette (placement would return false)");
                }
            } catch (Exception e) {
                issues.add("ERROR: template could not be inspected: " + e);
            }
        }
        int playerMarkers = 0;
        int bossMarkers = 0;
        int exitMarkers = 0;
        class_2338 firstPlayer = null;
        class_2338 firstBoss = null;
        class_2338 firstExit = null;
        class_2350 firstPlayerFacing = null;
        class_2350 firstBossFacing = null;
        boolean firstPlayerLegacy = false;
        boolean firstBossLegacy = false;
        Set<String> unknownMarkers = new LinkedHashSet<>();
        Set<String> malformedMarkers = new LinkedHashSet<>();
        // Scanned in template-local coordinates, so the positions reported match the template
        // file.
        for (class_3499.class_3501 info : template.get()
                .method_16445(class_2338.field_10980, new class_3492(), class_2246.field_10465)) {
            class_2487 nbt = info.comp_1343();
            if (nbt == null || !"DATA".equals(nbt.method_10558("mode"))) continue;
            String metadata = nbt.method_10558("metadata");
            ArenaMarkerMetadata.ParseResult marker = ArenaMarkerMetadata.parse(metadata);
            if (!marker.isValid()) {
                (marker.status() == ArenaMarkerMetadata.Status.MALFORMED
                        ? malformedMarkers : unknownMarkers).add(marker.diagnosticMetadata());
                continue;
            }
            switch (marker.kind()) {
                case PLAYER_SPAWN -> {
                    playerMarkers++;
                    if (firstPlayer == null) {
                        firstPlayer = info.comp_1341();
                        firstPlayerFacing = marker.facing();
                        firstPlayerLegacy = marker.isLegacySpawn();
                    }
                }
                case BOSS_SPAWN -> {
                    bossMarkers++;
                    if (firstBoss == null) {
                        firstBoss = info.comp_1341();
                        firstBossFacing = marker.facing();
                        firstBossLegacy = marker.isLegacySpawn();
                    }
                }
                case EXIT -> {
                    exitMarkers++;
                    if (firstExit == null) firstExit = info.comp_1341();
                }
            }
        }
        if (playerMarkers == 0) {
            issues.add("WARN: no " + MARKER_PLAYER_SPAWN + " marker (will default to the region centre + shim)");
        }
        if (bossMarkers == 0) {
            issues.add("WARN: no " + MARKER_BOSS_SPAWN + " marker (boss will share the player spawn)");
        }
        if (exitMarkers == 0) {
            issues.add("WARN: no " + MARKER_EXIT + " marker (exit will be shimmed next to the player spawn)");
        }
        if (playerMarkers > 1) {
            issues.add("WARN: " + playerMarkers + " " + MARKER_PLAYER_SPAWN + " markers — first in template block order wins");
        }
        if (bossMarkers > 1) {
            issues.add("WARN: " + bossMarkers + " " + MARKER_BOSS_SPAWN + " markers — first in template block order wins");
        }
        if (exitMarkers > 1) {
            issues.add("WARN: " + exitMarkers + " " + MARKER_EXIT + " markers — first in template block order wins");
        }
        if (firstPlayer != null) {
            issues.add("INFO: " + MARKER_PLAYER_SPAWN + " at " + firstPlayer
                    + " facing=" + facingName(firstPlayerFacing));
        }
        if (firstBoss != null) {
            issues.add("INFO: " + MARKER_BOSS_SPAWN + " at " + firstBoss
                    + " facing=" + facingName(firstBossFacing));
        }
        if (firstPlayerLegacy) {
            issues.add("WARN: legacy unsuffixed " + MARKER_PLAYER_SPAWN
                    + " marker — entry keeps yaw 180 (author facing as player_spawn:<north|east|south|west>)");
        }
        if (firstBossLegacy) {
            issues.add("WARN: legacy unsuffixed " + MARKER_BOSS_SPAWN
                    + " marker — boss keeps random spawn/idle facing (author facing as "
                    + "boss_spawn:<north|east|south|west>)");
        }
        if (!malformedMarkers.isEmpty()) {
            issues.add("WARN: malformed DATA marker metadata " + malformedMarkers + " (valid: "
                    + ArenaMarkerMetadata.validGrammar() + ") — ignored at placement");
        }
        if (!unknownMarkers.isEmpty()) {
            issues.add("WARN: unrecognized DATA marker metadata " + unknownMarkers + " (valid: "
                    + ArenaMarkerMetadata.validGrammar() + ") — ignored at placement");
        }
        // Same pocket rule as isInsidePocket. It is checked in local coordinates, which keep the
        // relation that holds after rotation.
        if (firstPlayer != null && firstExit != null
                && (firstExit.equals(firstPlayer) || firstExit.equals(firstPlayer.method_10084()))) {
            issues.add("WARN: the " + MARKER_EXIT + " marker sits inside the " + MARKER_PLAYER_SPAWN
                    + " air pocket — placement will nudge the exit to a safe nearby cell");
        }
        if (firstBoss != null && firstExit != null
                && (firstExit.equals(firstBoss) || firstExit.equals(firstBoss.method_10084()))) {
            issues.add("WARN: the " + MARKER_EXIT + " marker sits inside the " + MARKER_BOSS_SPAWN
                    + " air pocket — placement will nudge the exit to a safe cell near the player spawn");
        }
        int originY = 64 - def.floorLevel();
        // Mirrors the placement formula in long, so a very large offset is reported without
        // overflow.
        long killPlaneY = def.killPlaneOffset() != null
                ? 64L + def.killPlaneOffset()
                : Math.min(58, originY - 2);
        int spawnY = anchorY(def, firstPlayer, 65);
        // A custom kill plane at most 2 blocks below the spawn snaps players back on
        // shallow dips.
        if (def.killPlaneOffset() != null
                && killPlaneY <= spawnY
                && spawnY - killPlaneY <= 2L) {
            issues.add("WARN: kill plane (Y=" + killPlaneY + ") is only " + (spawnY - killPlaneY)
                    + " block(s) below the player spawn (Y=" + spawnY
                    + ") — shallow dips will snap players back");
        }
        if (killPlaneY <= -115L) {
            issues.add("WARN: kill plane Y=" + killPlaneY + " is deep in the void — "
                    + "the snap-back may lose the race with void damage (starts below Y=-128)");
        }
        // Converts the exit's local Y to world Y the same way anchorY does.
        if (firstExit != null && originY + firstExit.method_10264() < killPlaneY) {
            issues.add("WARN: the " + MARKER_EXIT + " marker (Y=" + (originY + firstExit.method_10264())
                    + ") is below the kill plane (Y=" + killPlaneY + ") — players snap back before they can reach it");
        }
        return issues;
    }

    private ArenaPlacer() {
    }
}
