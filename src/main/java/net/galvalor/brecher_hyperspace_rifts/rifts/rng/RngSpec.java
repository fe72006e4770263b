package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

/**
 * Seed-byte-layout and hash-family constants.
 */
public final class RngSpec {
    /**
     * Every value here feeds seed derivation. Changing RNG_SPEC_VERSION, HASH_SEED or DELIMITER
     * changes all derived seeds. Changing a domain tag changes the seeds of every caller that
     * passes that tag.
     */
    private RngSpec() {}

    /** RNG spec version embedded in every seed byte stream. */
    public static final int    RNG_SPEC_VERSION = 1;

    /** MurmurHash3 seed used for all seed derivations. */
    public static final int    HASH_SEED        = 0x42B7E611;

    /** Human-readable hash version pin. */
    public static final String HASH_VERSION_PIN = "murmur3_x64_128_v1";

    /** Delimiter byte separating byte-stream fields (0x1F). */
    public static final byte DELIMITER         = 0x1F;

    // ── Domain tags ─────────────────────────────────────────────────────────

    /** Boss encounter selection. */
    public static final int DOMAIN_BOSS_SELECTION    = 0;

    /** Anomaly roll. */
    public static final int DOMAIN_ANOMALY_ROLL      = 1;

    /** Facet draft. */
    public static final int DOMAIN_FACET_DRAFT       = 2;

    /** Arena reskin. */
    public static final int DOMAIN_ARENA_RESKIN      = 3;

    /** Reward-delta select. */
    public static final int DOMAIN_REWARD_DELTA      = 4;

    /** Spawner-tier selection. */
    public static final int DOMAIN_SPAWNER_TIER      = 5;

    /** Placement (spatial position) seed derivation. */
    public static final int DOMAIN_RIFT_PLACEMENT    = 6;

    /** Boss build. */
    public static final int DOMAIN_BOSS_BUILD        = 7;

    /** Incursion loot rolls. */
    public static final int DOMAIN_INCURSION_LOOT    = 8;

    /** Shield-break boost. */
    public static final int DOMAIN_SHIELD_BREAK_BOOST = 9;
}
