package net.galvalor.brecher_hyperspace_rifts.spawner;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_5742;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;

/**
 * Shared predictors for the rift spawner domain: the annulus containment test, the remoteness
 * ramp, the worldgen surface-Y predictor, and the noise-resolution biome predicate.
 */
public final class RiftDomain {
    private RiftDomain() {}

    /** Biomes excluded from rift spawning. */
    public static final class_6862<class_1959> EXCLUDED_BIOME_TAG =
            class_6862.method_40092(class_7924.field_41236, Constants.id("rift_spawn_excluded"));

    /**
     * A predictor view over the overworld: the spawn position is captured once in {@link #of},
     * together with the spawner tuning used by the containment and remoteness tests.
     */
    public interface Predictors {
        int spawnX();

        int spawnZ();

        boolean contains(int x, int z);

        float remoteness(int x, int z);

        /** Predicted worldgen surface Y at the column. */
        int surfaceY(int x, int z);

        /** Noise-resolution biome predicate. */
        boolean noiseBiomeAllowed(int x, int y, int z);

        /** Whether the column's chunk is currently loaded. */
        boolean isChunkLoaded(int x, int z);
    }

    /**
     * Snapshot the spawn position and capture the worldgen/biome predicates for the given level,
     * using the currently captured spawner tuning.
     */
    public static Predictors of(class_3218 level) {
        return of(level, RuntimeConfigSnapshot.capture().spawner());
    }

    public static Predictors of(class_3218 level, RuntimeConfigSnapshot.SpawnerTuning tuning) {
        class_2338 spawn = level.method_43126();
        final int spawnX = spawn.method_10263();
        final int spawnZ = spawn.method_10260();
        return new Predictors() {
            @Override
            public int spawnX() { return spawnX; }

            @Override
            public int spawnZ() { return spawnZ; }

            @Override
            public boolean contains(int x, int z) {
                // Uses the spawn captured in of(), like spawnX, spawnZ and remoteness.
                return inAnnulus(spawnX, spawnZ, x, z, tuning.spawnExclusionRadius(), tuning.spawnRadiusMax())
                        && level.method_8621().method_35317(x, z);
            }

            @Override
            public float remoteness(int x, int z) {
                return RiftDomain.remoteness(spawn, x, z, tuning.nearThreshold(), tuning.farThreshold());
            }

            @Override
            public int surfaceY(int x, int z) { return RiftDomain.predictedSurfaceY(level, x, z); }

            @Override
            public boolean noiseBiomeAllowed(int x, int y, int z) {
                return RiftDomain.noiseBiomeAllowed(level, x, y, z);
            }

            @Override
            public boolean isChunkLoaded(int x, int z) {
                // Only the column's chunk matters here; the bottom Y just supplies a valid block
                // position.
                return level.method_22340(new class_2338(x, level.method_31607(), z));
            }
        };
    }

    /** Whether {@code (x, z)} lies inside the spawn annulus and the world border. The upper radius bound is
     *  {@code spawnRadiusMax}; the lower is {@code spawnExclusionRadius}. Squared math. */
    public static boolean contains(class_3218 level, int x, int z) {
        return contains(level, x, z, SpawnerConfig.SPAWN_EXCLUSION_RADIUS,
                SpawnerConfig.SPAWN_RADIUS_MAX);
    }

    static boolean contains(class_3218 level, int x, int z, int innerRadius, int outerRadius) {
        class_2338 spawn = level.method_43126();
        return inAnnulus(spawn.method_10263(), spawn.method_10260(), x, z, innerRadius, outerRadius)
                && level.method_8621().method_35317(x, z);
    }

    /** Pure annulus test, factored out so the {@code >=} boundary contract is unit-testable without a level. */
    public static boolean inAnnulus(int spawnX, int spawnZ, int x, int z, int innerR, int outerR) {
        // A negative inner radius, or an outer radius smaller than the inner, yields an empty
        // annulus instead of an exception.
        if (innerR < 0 || outerR < innerR) return false;
        // Widened to long first: x = Integer.MAX_VALUE with spawnX = Integer.MIN_VALUE would wrap
        // in int arithmetic.
        long dx = (long) x - spawnX;
        long dz = (long) z - spawnZ;
        // Bounding each axis by outerR before squaring keeps every square under 2^62. Without it,
        // a difference near 2^32 would overflow when squared.
        if (Math.abs(dx) > outerR || Math.abs(dz) > outerR) return false;
        long innerSq = (long) innerR * innerR;
        long outerSq = (long) outerR * outerR;
        long dxSq = dx * dx;
        long dzSq = dz * dz;
        // Compared as outerSq minus dxSq instead of summing, because both squares can approach
        // 2^62 and their sum could overflow a long. Once this passes, the sum below is at most
        // outerSq.
        if (dxSq > outerSq || dzSq > outerSq - dxSq) return false;
        long distSq = dxSq + dzSq;
        // Both bounds are inclusive. With innerR 100, the point (spawnX + 100, spawnZ) is inside
        // the annulus.
        return distSq >= innerSq && distSq <= outerSq;
    }

    /**
     * Remoteness ramp in {@code [0, 1]}: 0 at/inside the near threshold, 1 at/beyond the far
     * threshold, linear in between. Pure, no world access. Used to bias tier selection outward.
     */
    public static float remoteness(class_2338 spawn, int x, int z) {
        return remoteness(spawn, x, z, SpawnerConfig.NEAR_THRESHOLD, SpawnerConfig.FAR_THRESHOLD);
    }

    static float remoteness(class_2338 spawn, int x, int z, int nearThreshold, int farThreshold) {
        double d = Math.hypot((double) x - spawn.method_10263(), (double) z - spawn.method_10260());
        // Example with near 2048 and far 20000: a distance of 11024 gives (11024 - 2048) / 17952 =
        // 0.5. The divisor is far minus near, so far must exceed near.
        return (float) class_3532.method_15350((d - nearThreshold) / (farThreshold - nearThreshold), 0.0, 1.0);
    }

    /**
     * Predicted surface Y at {@code (x, z)} from the chunk generator's base height under the level's
     * random state.
     */
    public static int predictedSurfaceY(class_3218 level, int x, int z) {
        // This is only a prediction from the generator. The placed Y is resolved again from the
        // heightmap at materialization.
        return level.method_14178().method_12129().method_16397(
                x,
                z,
                class_2902.class_2903.field_13194,
                level,
                level.method_14178().method_41248());
    }

    /** Planner-time biome predicate using noise-quart biome coordinates. */
    public static boolean noiseBiomeAllowed(class_3218 level, int x, int y, int z) {
        class_6880<class_1959> biome = level.method_22387(
                class_5742.method_33100(x),
                class_5742.method_33100(y),
                class_5742.method_33100(z));
        return !biome.method_40220(EXCLUDED_BIOME_TAG);
    }
}
