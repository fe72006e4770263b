/*
 * Holds one fixed RiftTierProfile per RiftTier, built once when the class loads, and defaultFor
 * returns that shared instance, so every call for a tier yields the same object.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Static defaults per {@link RiftTier}.
 */
public final class RiftTierProfiles {

    /**
     * Across all five profiles the second long (24_000L) and the last long (1200L) are identical,
     * while the first long rises with tier from 72_000L here to 288_000L for CHAOTIC.
     */
    private static final RiftTierProfile FADING_DEFAULT = new RiftTierProfile(
            RiftTier.FADING,
            new LevelBand(10, 20),
            1.5f,
            1,
            0,
            0.5f,
            new CaptureRules(true, 1.0f),
            new RewardTable(9, 15, 2),
            false,
            72_000L,
            24_000L,
            3,
            1,
            1200L);

    private static final RiftTierProfile STABLE_DEFAULT = new RiftTierProfile(
            RiftTier.STABLE,
            new LevelBand(29, 35),
            2.0f,
            1,
            1,
            0.5f,
            new CaptureRules(true, 1.0f),
            new RewardTable(18, 30, 4),
            false,
            108_000L,
            24_000L,
            3,
            2,
            1200L);

    private static final RiftTierProfile UNSTABLE_DEFAULT = new RiftTierProfile(
            RiftTier.UNSTABLE,
            new LevelBand(46, 50),
            2.5f,
            2,
            2,
            0.5f,
            new CaptureRules(true, 0.9f),
            new RewardTable(14, 22, 6),
            false,
            144_000L,
            24_000L,
            2,
            2,
            1200L);

    private static final RiftTierProfile VOLATILE_DEFAULT = new RiftTierProfile(
            RiftTier.VOLATILE,
            new LevelBand(66, 70),
            3.5f,
            3,
            3,
            0.5f,
            new CaptureRules(true, 0.75f),
            new RewardTable(12, 20, 10),
            true,
            216_000L,
            24_000L,
            1,
            4,
            1200L);

    /**
     * CHAOTIC is the only tier whose CaptureRules is (false, 0.0f), and its 70–100 band overlaps
     * VOLATILE's 66–70 at level 70.
     */
    private static final RiftTierProfile CHAOTIC_DEFAULT = new RiftTierProfile(
            RiftTier.CHAOTIC,
            new LevelBand(70, 100),
            3.0f,
            5,
            4,
            0.25f,
            new CaptureRules(false, 0.0f),
            new RewardTable(14, 24, 16),
            true,
            288_000L,
            24_000L,
            1,
            4,
            1200L);

    /**
     * No instances; the class only holds the static defaults.
     */
    private RiftTierProfiles() {}

    /** Returns the static default profile for {@code tier}. Never null. */
    public static RiftTierProfile defaultFor(RiftTier tier) {
        // An enum switch expression with no default must cover every RiftTier, so a new tier fails
        // to compile until it gets a case; a null tier throws NullPointerException rather than
        // returning null.
        return switch (tier) {
            case FADING -> FADING_DEFAULT;
            case STABLE -> STABLE_DEFAULT;
            case UNSTABLE -> UNSTABLE_DEFAULT;
            case VOLATILE -> VOLATILE_DEFAULT;
            case CHAOTIC -> CHAOTIC_DEFAULT;
        };
    }
}
