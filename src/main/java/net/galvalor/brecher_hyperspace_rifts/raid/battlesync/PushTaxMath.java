package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

/** Pure push-tax stage math: offensive stages scale with the stage index. */
public final class PushTaxMath {

    public static final int OFFENSIVE_STAGE_CAP = 6;

    /** Offensive stages granted at the given stage index, clamped to 0..+6. */
    public static int offensiveStages(int stageIndex) {
        // Negative indexes give 0 and anything above 6 caps, so index 9 yields 6.
        return Math.max(0, Math.min(OFFENSIVE_STAGE_CAP, stageIndex));
    }

    private PushTaxMath() {}
}
