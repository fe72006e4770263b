/*
 * Plans and places ambient overworld rifts in two phases, both driven by tick. First, refill
 * spends tokens from SpawnerSavedData to add PLANNED records to RiftSavedData, at positions drawn
 * from streams keyed by world seed and ordinal. Second, materializeReadyPlanned turns PLANNED
 * records in loaded chunks into rift blocks. RiftDomain.Predictors supplies the annulus,
 * remoteness, predicted-surface and quart-biome tests for planning. At placement, placementFailure
 * re-checks the live world, and relocateInChunk searches the same chunk when the stored column
 * fails. Overloads without a tuning argument use captured config defaults and no boss planner.
 */
package net.galvalor.brecher_hyperspace_rifts.spawner;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.blocks.entity.RiftBlockEntity;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.BossSequencePlanner;
import net.galvalor.brecher_hyperspace_rifts.incursion.boss.RiftBossSequence;
import net.galvalor.brecher_hyperspace_rifts.persistence.RiftSavedData;
import net.galvalor.brecher_hyperspace_rifts.persistence.SpawnerSavedData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftLifecycleState;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContext;
import net.galvalor.brecher_hyperspace_rifts.runtime.ServerRuntimeContexts;

import org.jetbrains.annotations.Nullable;

/**
 * Overworld rift spawner: planner and materializer.
 *
 * <p>Pipeline:
 * <ol>
 *   <li>Every spawn tick interval, refill the persisted rolling budget ({@link SpawnerSavedData#refillTokens}),
 *       then fill {@code rift_pool_size} with PLANNED placeholders -- each bounded by a tries bound; a failed
 *       attempt's token is dropped.</li>
 *   <li>Materialize any PLANNED rift whose chunk is loaded.</li>
 * </ol>
 */
public final class RiftPlannerService {
    private RiftPlannerService() {}

    /** Why ambient placement checks rejected a column. */
    public enum PlacementFailure {
        /**
         * Constants are listed in the same order placementFailure runs its checks, so each
         * rejected column reports the first check it failed.
         */
        CHUNK_NOT_LOADED("target chunk is not loaded"),
        PROTECTED_SPAWN_RADIUS("inside the protected spawn radius"),
        OUTSIDE_DOMAIN_RADIUS("beyond the maximum spawn radius or outside the world border"),
        INVALID_SURFACE("requires two empty blocks above a solid, dry surface"),
        NO_SKY_ACCESS("position has no sky access"),
        EXCLUDED_BIOME("biome is excluded from rift spawning"),
        TOO_CLOSE_TO_RIFT("too close to another live rift");

        private final String description;

        PlacementFailure(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Runs on every server tick but only acts on ticks that are multiples of the configured
     * intervals. For example, with spawnTickInterval 200 and materializeScanInterval 40, tick 400
     * refills and scans, tick 440 only scans, and tick 410 does nothing.
     */
    public static void tick(MinecraftServer server) {
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(server);
        RuntimeConfigSnapshot.SpawnerTuning tuning = runtime.overrides().spawner(runtime.config().spawner());
        // The feature gate returns before any saved data is loaded, so a disabled spawner neither
        // refills tokens nor materializes existing PLANNED rifts.
        if (!runtime.overrides().riftAutoSpawnerEnabled(runtime.config().features().riftAutoSpawner())) return;
        class_3218 overworld = server.method_30002();
        long now = overworld.method_8510();
        SpawnerSavedData data = SpawnerSavedData.get(server);
        RiftSavedData rifts = RiftSavedData.get(server);
        // The overworld seed keys both RNG streams, so the same seed and ordinal always yield the
        // same candidate sequence, tier, id and rift seed.
        long worldSeed = overworld.method_8412();
        RiftDomain.Predictors predictors = RiftDomain.of(overworld, tuning);

        boolean materialize = false;
        if (now % tuning.spawnTickInterval() == 0L) {
            // A refill tick always forces a materialization scan too, so rifts planned in already
            // loaded chunks can appear on that same tick.
            refill(predictors, data, rifts, worldSeed, now, runtime.content().encounters().sequencePlanner(), tuning);
            materialize = true;
        }
        if (now % tuning.materializeScanInterval() == 0L) materialize = true;
        if (materialize) materializeReadyPlanned(overworld, rifts, tuning);
    }

    /** Withdrawal of out-of-domain PLANNED rifts + rolling-budget refill + bounded placement attempts. */
    static void refill(RiftDomain.Predictors predictors, SpawnerSavedData data, RiftSavedData rifts,
                       long worldSeed, long now) {
        // Test-facing entry point: it uses the captured default spawner tuning rather than server
        // overrides, and with no planner every rift gets an empty boss sequence.
        refill(predictors, data, rifts, worldSeed, now, null,
                RuntimeConfigSnapshot.capture().spawner());
    }

    /**
     * Token refill happens before reaping and placement, so tokens earned since the last refill
     * can be spent in this pass.
     */
    private static void refill(RiftDomain.Predictors predictors, SpawnerSavedData data, RiftSavedData rifts,
                               long worldSeed, long now, @Nullable BossSequencePlanner sequencePlanner,
                               RuntimeConfigSnapshot.SpawnerTuning tuning) {
        // Refill the budget, then reap PLANNED entries that left the overworld domain.
        data.refillTokens(now, tuning.tokensPerPeriod(), tuning.budgetPeriodTicks(), tuning.maxBurst());
        // Drops PLANNED records that are no longer in the overworld or no longer pass the current
        // annulus and world-border test, for example after the maximum radius is lowered. Records
        // in other states are kept.
        for (RiftSavedData.RiftRecord r : rifts.snapshot()) {
            if (r.state() != RiftLifecycleState.PLANNED) continue;
            if (!r.dimensionKey().equals(class_1937.field_25179)
                    || !predictors.contains(r.blockPos().method_10263(), r.blockPos().method_10260())) {
                rifts.remove(r.riftId());
            }
        }
        // Each loop pass needs a free pool slot and a token. A failed placement ends the whole
        // pass, so one bad ordinal stops further tokens from being spent this tick.
        while (rifts.poolCount() < tuning.riftPoolSize() && data.tryConsumeToken()) {
            // The ordinal keys both the placement and identity streams for this attempt.
            long ordinal = data.nextPlacementOrdinal();
            // Bounded tries per placement, but the token is consumed before the attempt: a failed
            // placement drops its token rather than giving it back.
            if (!createRift(predictors, rifts, worldSeed, ordinal, sequencePlanner, tuning)) break;
        }
    }

    /**
     * Plan one PLANNED placeholder at its candidate position. Position and identity are two derived
     * streams ({@link RiftRng#placementStream} / {@link RiftRng#identityStream}) -- a reroll of the
     * position never perturbs the tier/seed drawn for an ordinal.
     */
    static boolean createRift(RiftDomain.Predictors predictors, RiftSavedData rifts, long worldSeed, long ordinal) {
        // Test-facing overload: default captured tuning, and no boss planner.
        return createRift(predictors, rifts, worldSeed, ordinal, null,
                RuntimeConfigSnapshot.capture().spawner());
    }

    private static boolean createRift(RiftDomain.Predictors predictors, RiftSavedData rifts, long worldSeed,
                                      long ordinal, @Nullable BossSequencePlanner sequencePlanner,
                                      RuntimeConfigSnapshot.SpawnerTuning tuning) {
        // Only the candidate search draws from this stream, so the number of rejected candidates
        // never shifts the identity draws.
        SplitMix64 placementStream = RiftRng.placementStream(worldSeed, ordinal);
        final int sx = predictors.spawnX();
        final int sz = predictors.spawnZ();
        int x = 0, y = 0, z = 0;
        boolean found = false;
        // One snapshot is taken per call, so candidates are spaced against every record present at
        // that moment, including rifts created earlier in the same refill loop.
        Collection<RiftSavedData.RiftRecord> existingRifts = rifts.snapshot();
        for (int attempt = 0; attempt < tuning.maxPlacementAttempts(); attempt++) {
            // Uniform candidate in the square around spawn; contains() rejects those outside the annulus.
            int cx = sx + nextIntInclusive(placementStream, -tuning.spawnRadiusMax(), tuning.spawnRadiusMax());
            int cz = sz + nextIntInclusive(placementStream, -tuning.spawnRadiusMax(), tuning.spawnRadiusMax());
            // Cheap checks come first. The annulus and border test and the separation test run
            // before the generator surface prediction and the biome lookup, which need Y.
            if (predictors.contains(cx, cz) &&
                    !hasLiveRiftWithin(existingRifts, class_1937.field_25179, cx, cz,
                            tuning.minRiftSeparation())) {
                // Y comes from the chunk generator's predicted base height, so it can be computed
                // for unloaded chunks. materializeAt later re-resolves the column against the live
                // heightmap.
                int cy = predictors.surfaceY(cx, cz);
                if (predictors.noiseBiomeAllowed(cx, cy, cz)) {
                    x = cx; y = cy; z = cz; found = true; break;
                }
            }
        }
        // A false return tells refill to stop spending tokens for this pass.
        if (!found) return false;

        SplitMix64 identityStream = RiftRng.identityStream(worldSeed, ordinal);
        // The draw order is fixed: tier first, then the two UUID halves, then the rift seed.
        // Reordering these would change every id and seed derived from a given ordinal.
        RiftTier tier = selectTier(identityStream, predictors.remoteness(x, z));
        long uuidHi = identityStream.nextLong();
        long uuidLo = identityStream.nextLong();
        UUID riftId = new UUID(uuidHi, uuidLo);
        long seed = identityStream.nextLong();

        // The boss sequence is planned from the same tier and seed stored on the record, so the
        // sequence can be recomputed from the record's own fields.
        RiftBossSequence bossSequence = sequencePlanner == null
                ? RiftBossSequence.empty()
                : sequencePlanner.plan(tier, seed);
        class_2338 pos = new class_2338(x, y, z);
        rifts.upsert(new RiftSavedData.RiftRecord(riftId, pos, class_1937.field_25179, tier, seed,
                RiftLifecycleState.PLANNED, 0L, 0L, bossSequence));
        Constants.LOG.debug("[S21] created PLANNED rift id={} tier={} ordinal={} @ {}",
                riftId, tier.id(), ordinal, pos);
        return true;
    }

    /** Loaded-chunk-gated materialization scan; failures are removed and never retried. */
    static void materializeReadyPlanned(class_3218 level, RiftSavedData rifts) {
        // Reads the spawner tuning straight from config, without the override layer that tick
        // applies.
        RuntimeConfigSnapshot.SpawnerTuning tuning =
                ServerRuntimeContexts.require(level).config().spawner();
        materializeReadyPlanned(level, rifts, tuning);
    }

    private static void materializeReadyPlanned(class_3218 level, RiftSavedData rifts,
                                               RuntimeConfigSnapshot.SpawnerTuning tuning) {
        // Iterates a snapshot of the records, and rifts.remove is called on the live store.
        for (RiftSavedData.RiftRecord r : rifts.snapshot()) {
            // Only PLANNED rifts of this level's dimension whose chunk is loaded.
            if (r.state() != RiftLifecycleState.PLANNED) continue;
            if (!r.dimensionKey().equals(level.method_27983())) continue;
            // Only loaded chunks are processed, and relocation stays inside the stored position's
            // chunk, so validating candidates never reaches an unloaded chunk.
            if (!level.method_22340(r.blockPos())) continue;
            // Every argument comes from the stored record, so the relocation draws are the same
            // each time this record is scanned.
            boolean ok = materializeAt(level, rifts, r.riftId(), r.tier(), r.seed(), r.bossSequence(),
                    r.blockPos(), tuning);
            if (!ok) {
                Constants.LOG.debug("[S21] materialization failed; removing PLANNED rift id={} @ {}",
                        r.riftId(), r.blockPos());
                rifts.remove(r.riftId()); // simple failure: no retry
            }
        }
    }

    /**
     * Relocation + placement. The stored base column is resolved to the surface and validated first; if it
     * is illegal, the rift's seed deterministically picks further columns in the same chunk. On any failure
     * no rift block is left behind and {@code false} is returned.
     */
    static boolean materializeAt(class_3218 level, RiftSavedData rifts, UUID riftId, RiftTier tier,
                                 long seed, RiftBossSequence bossSequence, class_2338 pos) {
        return materializeAt(level, rifts, riftId, tier, seed, bossSequence, pos,
                ServerRuntimeContexts.require(level).config().spawner());
    }

    private static boolean materializeAt(class_3218 level, RiftSavedData rifts, UUID riftId, RiftTier tier,
                                         long seed, RiftBossSequence bossSequence, class_2338 pos,
                                         RuntimeConfigSnapshot.SpawnerTuning tuning) {
        // The validator excludes this rift's own id, so its own PLANNED record, which sits at or
        // near the stored position, is not counted as a too-close neighbour.
        Collection<RiftSavedData.RiftRecord> existingRifts = rifts.snapshot();
        Predicate<class_2338> validator = bp ->
                placementFailure(level, existingRifts, bp, riftId, tuning) == null;
        // Candidates keep their X and Z, but Y is replaced by the live heightmap top at that
        // column, so the generator prediction stored at planning time is not trusted here.
        Function<class_2338, class_2338> surfaceResolver = bp -> new class_2338(bp.method_10263(),
                level.method_8624(class_2902.class_2903.field_13202, bp.method_10263(), bp.method_10260()),
                bp.method_10260());
        // An empty result means the stored column and every relocation draw failed a placement
        // check, and materializeReadyPlanned then deletes the record.
        java.util.Optional<class_2338> dest = relocateInChunk(seed, pos, surfaceResolver, validator,
                tuning.maxRelocateAttempts());
        if (dest.isEmpty()) return false;

        class_2338 target = dest.get();
        if (!level.method_8652(target, ModRegistries.RIFT_BLOCK.get().method_9564(), 3)) {
            Constants.LOG.warn("[S21] materializeAt: setBlock rejected placement at {} for rift {}", target, riftId);
            return false;
        }
        // The block entity is initialized with the record's id, tier, seed and boss sequence.
        // Every failure path below removes the just-placed block before returning false.
        if (level.method_8321(target) instanceof RiftBlockEntity rbe) {
            try {
                rbe.initSpawned(riftId, tier, seed, bossSequence);
            } catch (RuntimeException initializationFailure) {
                level.method_8650(target, false);
                Constants.LOG.error("[S21] materializeAt: RiftBlockEntity initialization threw at {} for rift {}",
                        target, riftId, initializationFailure);
                return false;
            }
            // Re-reads the id after initialization. A block entity that did not take the expected
            // id is treated as a failed materialization.
            if (!riftId.equals(rbe.riftId())) {
                level.method_8650(target, false);
                Constants.LOG.warn("[S21] materializeAt: RiftBlockEntity initialization failed at {} for rift {}",
                        target, riftId);
                return false;
            }
            Constants.LOG.debug("[S21] materialized PLANNED->SPAWNED rift id={} tier={} @ {}", riftId, tier.id(), target);
            return true;
        }
        level.method_8650(target, false); // a non-rift block must not linger at the placeholder pos
        Constants.LOG.warn("[S21] materializeAt: setBlock succeeded but no RiftBlockEntity at {} for rift {}", target, riftId);
        return false;
    }

    /**
     * Pure bounded same-chunk retry. Up to N seed-keyed draws of a uniform intra-chunk offset; returns
     * {@code Optional.empty()} when every attempt fails the validator. Deterministic for a given
     * {@code (seed, basePos)}. No level reference -- the validator carries the whole world dependency,
     * so this is unit-testable with a lambda.
     */
    static java.util.Optional<class_2338> relocateInChunk(long seed, class_2338 basePos, Predicate<class_2338> validator) {
        // Uses the identity resolver, so candidates keep the base position's Y, and the validator
        // alone decides.
        return relocateInChunk(seed, basePos, Function.identity(), validator);
    }

    /** Resolve each candidate column through {@code positionResolver} before validating it. */
    static java.util.Optional<class_2338> relocateInChunk(long seed, class_2338 basePos,
                                                         Function<class_2338, class_2338> positionResolver,
                                                         Predicate<class_2338> validator) {
        // Uses the attempt count from SpawnerConfig rather than runtime tuning.
        return relocateInChunk(seed, basePos, positionResolver, validator,
                SpawnerConfig.MAX_RELOCATE_ATTEMPTS);
    }

    private static java.util.Optional<class_2338> relocateInChunk(long seed, class_2338 basePos,
                                                                Function<class_2338, class_2338> positionResolver,
                                                                Predicate<class_2338> validator,
                                                                int maxRelocateAttempts) {
        class_2338 resolvedBase = positionResolver.apply(basePos);
        // The base position is tried before any RNG draw, so a valid stored column never consumes
        // relocation draws.
        if (validator.test(resolvedBase)) return java.util.Optional.of(resolvedBase);

        SplitMix64 rng = new SplitMix64(seed);
        // Arithmetic shifts round toward negative infinity to the chunk's minimum corner. For
        // example, x = 37 gives 32, and x = -1 gives -16.
        int chunkOriginX = (basePos.method_10263() >> 4) << 4;
        int chunkOriginZ = (basePos.method_10260() >> 4) << 4;
        for (int i = 0; i < maxRelocateAttempts; i++) {
            // Each attempt uses two draws, and the low four bits give offsets 0..15 inside the
            // chunk. Draws can repeat a column, including the base column.
            int ox = (int) (rng.nextLong() & 0xF);
            int oz = (int) (rng.nextLong() & 0xF);
            class_2338 candidate = positionResolver.apply(
                    new class_2338(chunkOriginX + ox, basePos.method_10264(), chunkOriginZ + oz));
            if (validator.test(candidate)) return java.util.Optional.of(candidate);
        }
        return java.util.Optional.empty();
    }

    /**
     * Requires pos and the block above it to be empty, and the block below to be non-empty with a
     * sturdy top face. Both pos and the block below must also fail the fluid-state test, which is
     * the "dry" part of INVALID_SURFACE.
     */
    static boolean isSurfaceCandidate(class_3218 level, class_2338 pos) {
        return level.method_22347(pos)
                && level.method_22347(pos.method_10084())
                && level.method_8320(pos.method_10074()).method_26206(level, pos.method_10074(), class_2350.field_11036)
                && !level.method_8320(pos.method_10074()).method_26215()
                && !level.method_8316(pos).method_15771()
                && !level.method_8316(pos.method_10074()).method_15771();
    }

    static boolean hasSkyAccess(class_3218 level, class_2338 pos) {
        return level.method_8311(pos);
    }

    /**
     * Uses the block-resolution biome at pos, while planning used the quart-resolution noise
     * biome. A planned column can therefore still be rejected here.
     */
    static boolean isAllowedBiome(class_3218 level, class_2338 pos) {
        return !level.method_23753(pos).method_40220(RiftDomain.EXCLUDED_BIOME_TAG);
    }

    /**
     * Strict less-than, matching the >= inner bound in RiftDomain.inAnnulus. With radius 100, a
     * point at dx 60, dz 80 has distance squared 10000, which is not protected. A zero or negative
     * radius protects nothing.
     */
    private static boolean isInsideProtectedSpawnRadius(class_2338 pos, class_2338 spawn, int radius) {
        if (radius <= 0) return false;
        long dx = (long) pos.method_10263() - spawn.method_10263();
        long dz = (long) pos.method_10260() - spawn.method_10260();
        // The per-axis pre-check rejects far points before squaring, so the squares stay small.
        if (Math.abs(dx) >= radius || Math.abs(dz) >= radius) return false;
        long rSq = (long) radius * radius;
        return dx * dx + dz * dz < rSq;
    }

    /** Whether the ambient materialization pipeline would currently place a rift at {@code pos}. */
    public static boolean canPlaceAmbientRift(class_3218 level, class_2338 pos) {
        return checkAmbientRiftPlacement(level, pos).isEmpty();
    }

    /** Ambient placement classification; {@link Optional#empty()} means placement is legal. */
    public static Optional<PlacementFailure> checkAmbientRiftPlacement(class_3218 level, class_2338 pos) {
        // Applies the runtime overrides the same way tick does, so this check matches what the
        // live spawner would decide.
        ServerRuntimeContext runtime = ServerRuntimeContexts.require(level);
        RuntimeConfigSnapshot.SpawnerTuning tuning = runtime.overrides().spawner(runtime.config().spawner());
        // No rift id is excluded, so any non-decayed record near pos, even one exactly at pos,
        // yields TOO_CLOSE_TO_RIFT.
        return Optional.ofNullable(placementFailure(level,
                RiftSavedData.get(level.method_8503()).snapshot(), pos, null, tuning));
    }

    @Nullable
    private static PlacementFailure placementFailure(class_3218 level, Collection<RiftSavedData.RiftRecord> rifts,
                                                     class_2338 pos, @Nullable UUID excludedRiftId,
                                                     RuntimeConfigSnapshot.SpawnerTuning tuning) {
        // Chunk loading is checked first because the later surface, sky and biome checks read
        // blocks at pos.
        if (!level.method_22340(pos)) return PlacementFailure.CHUNK_NOT_LOADED;
        // The protected radius is tested separately before the domain test, so a column inside the
        // exclusion radius is reported as PROTECTED_SPAWN_RADIUS, not OUTSIDE_DOMAIN_RADIUS.
        if (isInsideProtectedSpawnRadius(pos, level.method_43126(),
                tuning.spawnExclusionRadius())) return PlacementFailure.PROTECTED_SPAWN_RADIUS;
        if (!RiftDomain.contains(level, pos.method_10263(), pos.method_10260(),
                tuning.spawnExclusionRadius(), tuning.spawnRadiusMax())) {
            return PlacementFailure.OUTSIDE_DOMAIN_RADIUS;
        }
        if (!isSurfaceCandidate(level, pos)) return PlacementFailure.INVALID_SURFACE;
        if (!hasSkyAccess(level, pos)) return PlacementFailure.NO_SKY_ACCESS;
        if (!isAllowedBiome(level, pos)) return PlacementFailure.EXCLUDED_BIOME;
        // The dimension passed is the level's own, so rifts recorded in other dimensions never
        // block placement here.
        if (hasLiveRiftWithin(rifts, level.method_27983(), pos.method_10263(), pos.method_10260(),
                tuning.minRiftSeparation(), excludedRiftId)) {
            return PlacementFailure.TOO_CLOSE_TO_RIFT;
        }
        return null;
    }

    static boolean hasLiveRiftWithin(RiftSavedData rifts, class_5321<class_1937> dimension,
                                     int blockX, int blockZ, int minSeparation) {
        return hasLiveRiftWithin(rifts, dimension, blockX, blockZ, minSeparation, null);
    }

    static boolean hasLiveRiftWithin(RiftSavedData rifts, class_5321<class_1937> dimension,
                                     int blockX, int blockZ, int minSeparation,
                                     @Nullable UUID excludedRiftId) {
        return hasLiveRiftWithin(rifts.snapshot(), dimension, blockX, blockZ, minSeparation,
                excludedRiftId);
    }

    /** Snapshot-consistency helper for planner passes: callers pass one snapshot through their work. */
    private static boolean hasLiveRiftWithin(Collection<RiftSavedData.RiftRecord> rifts,
                                             class_5321<class_1937> dimension, int blockX, int blockZ,
                                             int minSeparation) {
        return hasLiveRiftWithin(rifts, dimension, blockX, blockZ, minSeparation, null);
    }

    /**
     * Counts every record that is not DECAYED, so PLANNED placeholders reserve their spacing too.
     * A minSeparation of zero or less disables the check.
     */
    private static boolean hasLiveRiftWithin(Collection<RiftSavedData.RiftRecord> rifts,
                                             class_5321<class_1937> dimension, int blockX, int blockZ,
                                             int minSeparation, @Nullable UUID excludedRiftId) {
        if (minSeparation <= 0) return false;
        long sepSq = (long) minSeparation * minSeparation;
        for (RiftSavedData.RiftRecord r : rifts) {
            if (r.state() == RiftLifecycleState.DECAYED) continue;
            if (r.riftId().equals(excludedRiftId)) continue;
            if (!r.dimensionKey().equals(dimension)) continue;
            long dx = (long) r.blockPos().method_10263() - blockX;
            long dz = (long) r.blockPos().method_10260() - blockZ;
            // The square pre-filter keeps dx and dz below minSeparation before squaring. Without
            // it, coordinate differences near the int range could overflow the long squares. For
            // example, with minSeparation 64, dx 40 and dz 50 give 4100, which is not below 4096,
            // so that rift is not counted as too close.
            if (Math.abs(dx) >= minSeparation || Math.abs(dz) >= minSeparation) continue;
            if (dx * dx + dz * dz < sepSq) return true;
        }
        return false;
    }

    static boolean hasLiveRiftWithin(RiftSavedData rifts, class_5321<class_1937> dimension,
                                     class_2338 pos, int minSeparation) {
        return hasLiveRiftWithin(rifts, dimension, pos.method_10263(), pos.method_10260(), minSeparation);
    }

    /**
     * Seed-derived tier selection, remoteness-biased. Near spawn Fading dominates; distance shifts
     * mass toward Unstable/Volatile, and the reserved weight grows only once remoteness passes 0.7.
     * Draws beyond the Unstable band fall through to Volatile.
     */
    static RiftTier selectTier(SplitMix64 identityStream, float remoteness) {
        // Remoteness is clamped again, so weights never extrapolate beyond their endpoints.
        float r = class_3532.method_15363(remoteness, 0.0F, 1.0F);
        // At remoteness 0 the weights are 40, 30, 15 and 10, totalling 95. At remoteness 1 they
        // are 20, 25, 20, 20 plus a reserved weight of 15, totalling 100.
        float wFading = lerp(40.0F, 20.0F, r);
        float wStable = lerp(30.0F, 25.0F, r);
        float wUnstable = lerp(15.0F, 20.0F, r);
        float wVolatile = lerp(10.0F, 20.0F, r);
        // The reserved weight ramps from 0 at remoteness 0.7 to 15 at 1.0. For example, remoteness
        // 0.85 gives t = 0.5 and a weight of 7.5. No band returns a reserved tier, so this mass
        // goes to VOLATILE.
        float wReserved = r < 0.7F ? 0.0F : lerp(0.0F, 15.0F, (r - 0.7F) / 0.3F);
        float total = wFading + wStable + wUnstable + wVolatile + wReserved;
        // The top 53 bits scaled by 2^-53 give a uniform double in [0, 1), which is then stretched
        // to [0, total) and walked through the bands in order.
        double draw = (identityStream.nextLong() >>> 11) * 0x1.0p-53 * total;
        if (draw < wFading) return RiftTier.FADING;
        draw -= wFading;
        if (draw < wStable) return RiftTier.STABLE;
        draw -= wStable;
        if (draw < wUnstable) return RiftTier.UNSTABLE;
        return RiftTier.VOLATILE;
    }

    /** Bounded {@code int} draw over {@code [min, max]}, taken modulo the span from a non-negative 63-bit value. */
    private static int nextIntInclusive(SplitMix64 rng, int min, int max) {
        // Returns without drawing, so a zero spawn radius consumes no placement-stream values for
        // that axis.
        if (min == max) return min;
        long range = max - min + 1L;
        // The unsigned shift gives a non-negative 63-bit value before the modulo. For min -3000
        // and max 3000, the range is 6001 and results span -3000..3000.
        return min + (int) ((rng.nextLong() >>> 1) % range);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
