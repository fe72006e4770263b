package net.galvalor.brecher_hyperspace_rifts.incursion.loot;

/**
 * Converts a loot multiplier into a roll count. The multiplier is clamped to [1, 3]; its whole part gives
 * guaranteed rolls and its fractional part is the chance of one extra roll.
 */
public final class IncursionLootRolls {
    public static final float MAX_MULTIPLIER = 3.0f;
    private IncursionLootRolls() {}
    public static int count(float multiplier, long roundingSeed) {
        float effective = sanitize(multiplier);
        int whole = (int) Math.floor(effective);
        // Sanitized values never exceed 3, so this path is reached only at exactly 3 and returns 3
        // without sampling.
        if (whole >= MAX_MULTIPLIER) return (int) MAX_MULTIPLIER;
        double fraction = effective - whole;
        // Top 53 bits of the seed as a uniform sample in [0, 1).
        double sample = (roundingSeed >>> 11) * 0x1.0p-53d;
        // For 1.25, whole is 1 and fraction is 0.25, so the result is 2 when the sample is below
        // 0.25 and 1 otherwise.
        return whole + (sample < fraction ? 1 : 0);
    }
    public static float sanitize(float multiplier) {
        // NaN, infinities and values below 1 all become 1.
        return !Float.isFinite(multiplier) || multiplier < 1f ? 1f : Math.min(MAX_MULTIPLIER, multiplier);
    }
}
