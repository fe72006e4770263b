package net.galvalor.brecher_hyperspace_rifts.spawner;

import net.galvalor.brecher_hyperspace_rifts.config.NumericSource;

/**
 * Hyperspace Rifts — Spawner tuning values, loaded from a {@link NumericSource}.
 *
 * <p>Each value is clamped to its allowed range in {@link #load(NumericSource)}.
 */
public final class SpawnerConfig {

    private SpawnerConfig() {}

  /** Default spawner tick interval in game ticks. */
  private static final long SPAWN_TICK_INTERVAL_DEFAULT = 1200L;

        /**
         * Not final, so load can overwrite it. It holds the default until load runs.
         */
        public static long SPAWN_TICK_INTERVAL = SPAWN_TICK_INTERVAL_DEFAULT;

    // Shared-budget defaults
    /** Budget refill per period. */
  private static final float TOKENS_PER_PERIOD_DEFAULT = 15.0f;

        public static float TOKENS_PER_PERIOD = TOKENS_PER_PERIOD_DEFAULT;

    /** Number of game ticks per refill period (default 72 000 ticks). */
  private static final long BUDGET_PERIOD_TICKS_DEFAULT = 72000L;

        public static long BUDGET_PERIOD_TICKS = BUDGET_PERIOD_TICKS_DEFAULT;

    /** Maximum token reserve (= burst ceiling). */
  private static final float MAX_BURST_DEFAULT = 15.0f;

        public static float MAX_BURST = MAX_BURST_DEFAULT;

    // Population defaults
    /** Size of the rift pool. */
  private static final int RIFT_POOL_SIZE_DEFAULT = 180;

        public static int RIFT_POOL_SIZE = RIFT_POOL_SIZE_DEFAULT;

    // Placement defaults
    /**
     * Minimum ring inner radius (distance from spawn below which no rift is placed).
     */
  private static final int SPAWN_EXCLUSION_RADIUS_DEFAULT = 512;

        public static int SPAWN_EXCLUSION_RADIUS = SPAWN_EXCLUSION_RADIUS_DEFAULT;

    /**
     * Maximum ring outer radius (distance from spawn above which no rift is placed).
     * Always kept above {@link #SPAWN_EXCLUSION_RADIUS}.
     */
  private static final int SPAWN_RADIUS_MAX_DEFAULT = 6000;

        public static int SPAWN_RADIUS_MAX = SPAWN_RADIUS_MAX_DEFAULT;

    /** Minimum distance between two rift centres. */
  private static final int MIN_RIFT_SEPARATION_DEFAULT = 128;

        public static int MIN_RIFT_SEPARATION = MIN_RIFT_SEPARATION_DEFAULT;

    /** Maximum column-sampling attempts per spawn request. */
  private static final int MAX_PLACEMENT_ATTEMPTS_DEFAULT = 32;

        public static int MAX_PLACEMENT_ATTEMPTS = MAX_PLACEMENT_ATTEMPTS_DEFAULT;

    /** Maximum relocate attempts. */
  private static final int MAX_RELOCATE_ATTEMPTS_DEFAULT = 8;

        public static int MAX_RELOCATE_ATTEMPTS = MAX_RELOCATE_ATTEMPTS_DEFAULT;

    // Loading cost model
    /** Tick interval for the materialization scan. */
  private static final int MATERIALIZE_SCAN_INTERVAL_DEFAULT = 20;

        public static int MATERIALIZE_SCAN_INTERVAL = MATERIALIZE_SCAN_INTERVAL_DEFAULT;

    /** Near distance threshold. */
  public static final int NEAR_THRESHOLD = 2048;

    /** Far distance threshold. */
  public static final int FAR_THRESHOLD = 20000;

    // Max-range guardrail
    /** Range cap for a Resonator. */
  private static final long MAX_RESONATOR_RANGE_DEFAULT = 0L;

        public static long MAX_RESONATOR_RANGE = MAX_RESONATOR_RANGE_DEFAULT;

    // Proximity Onboarding
    /** Radius (in blocks) within which a SPAWNED rift triggers the onboarding message. */
  private static final int ONBOARD_NOTIFY_RADIUS_DEFAULT = 48;

        public static int ONBOARD_NOTIFY_RADIUS = ONBOARD_NOTIFY_RADIUS_DEFAULT;

    /** Scan interval for Proximity Onboarding — every 40 ticks, not every tick. */
  public static final int ONBOARD_SCAN_INTERVAL = 40;


    /**
     * Populates config fields from the {@link NumericSource}, clamping each value
     * to its allowed range.
     *
     * @param src the live config source (may be {@code null}, in which case nothing is loaded)
     */
    public static void load(NumericSource src) {
        // With a null source, every field keeps its current value, whether that is the default or
        // an earlier load.
        if (src == null) return;

        SPAWN_TICK_INTERVAL =
                readLong(src, "spawn_tick_interval", SPAWN_TICK_INTERVAL_DEFAULT, 1L, 720000L);

        TOKENS_PER_PERIOD =
                readFloat(src, "tokens_per_period", TOKENS_PER_PERIOD_DEFAULT, 0.0f, 4096.0f);

        BUDGET_PERIOD_TICKS =
                readLong(src, "budget_period_ticks", BUDGET_PERIOD_TICKS_DEFAULT, 1L, 1728000L);

        MAX_BURST =
                readFloat(src, "max_burst", MAX_BURST_DEFAULT, 0.0f, 4096.0f);

        // The int casts here are lossless because every clamp bound fits in int.
        RIFT_POOL_SIZE =
                (int) readLong(src, "rift_pool_size", RIFT_POOL_SIZE_DEFAULT, 0L, 4096L);

        SPAWN_EXCLUSION_RADIUS =
                (int) readLong(src, "spawn_exclusion_radius", SPAWN_EXCLUSION_RADIUS_DEFAULT, 0L, 65536L);

        // This must run after SPAWN_EXCLUSION_RADIUS is assigned. The outer radius is forced to at
        // least the inner radius plus one, so the ring is never empty. For example, exclusion 8000
        // with max 6000 yields 8001.
        SPAWN_RADIUS_MAX =
                (int) Math.max((long) SPAWN_EXCLUSION_RADIUS + 1L,
                        readLong(src, "spawn_radius_max", SPAWN_RADIUS_MAX_DEFAULT, 1L, 1000000L));

        MIN_RIFT_SEPARATION =
                (int) readLong(src, "min_rift_separation", MIN_RIFT_SEPARATION_DEFAULT, 0L, 8192L);

        MAX_PLACEMENT_ATTEMPTS =
                (int) readLong(src, "max_placement_attempts", MAX_PLACEMENT_ATTEMPTS_DEFAULT, 1L, 256L);

        MAX_RELOCATE_ATTEMPTS =
                (int) readLong(src, "max_relocate_attempts", MAX_RELOCATE_ATTEMPTS_DEFAULT, 1L, 64L);

        MATERIALIZE_SCAN_INTERVAL =
                (int) readLong(src, "materialize_scan_interval", MATERIALIZE_SCAN_INTERVAL_DEFAULT, 1L, 1200L);

        MAX_RESONATOR_RANGE =
                readLong(src, "max_resonator_range", MAX_RESONATOR_RANGE_DEFAULT, 0L, 1000000L);

        // The minimum is 1, so the onboarding radius is never zero. At the 512 cap, the squared
        // radius is 262144.
        ONBOARD_NOTIFY_RADIUS =
                (int) readLong(src, "onboard_notify_radius", ONBOARD_NOTIFY_RADIUS_DEFAULT, 1L, 512L);
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private static long readLong(NumericSource src, String key, long def, long min, long max) {
        double raw = src.getNumber(key, def);
        // NaN and infinities fall back to the default. Without this, Math.min and Math.max would
        // pass NaN through, and the cast would turn it into 0, ignoring the bounds.
        if (!Double.isFinite(raw)) return def;
        // The value is clamped before the cast, so the result stays within min and max. The cast
        // truncates toward zero, so 47.9 becomes 47.
        return (long) Math.max(min, Math.min(max, raw));
    }

    private static float readFloat(NumericSource src, String key, float def, float min, float max) {
        double raw = src.getNumber(key, def);
        if (!Double.isFinite(raw)) return def;
        // The value is clamped in double and then narrowed to float, so 4096.0 is the largest
        // possible result.
        return (float) Math.max(min, Math.min(max, raw));
    }
}
