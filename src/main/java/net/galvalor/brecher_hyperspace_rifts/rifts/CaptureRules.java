package net.galvalor.brecher_hyperspace_rifts.rifts;

/**
 * Capture rules for a tier.
 *
 * @param isBossDirectlyCatchable whether the boss can be caught directly
 * @param captureRateMultiplier   multiplier applied to crystal catch
 *                                efficiency relative to baseline. Finite, &ge; 0
 */
public record CaptureRules(
        boolean isBossDirectlyCatchable,
        float captureRateMultiplier
) {

    /**
     * Compact constructor enforcing invariants.
     *
     * <p>{@code captureRateMultiplier} must be a finite number &ge; 0;
     * NaN and Infinity are rejected as well as negative values.</p>
     *
     * @param isBossDirectlyCatchable whether the boss can be directly captured
     * @param captureRateMultiplier   multiplier applied to crystal catch efficiency,
     *                                must be finite and &ge; 0
     * @throws IllegalArgumentException if {@code captureRateMultiplier} is negative
     *                                  or non-finite (NaN, Infinity)
     */
    public CaptureRules {
        // The finiteness test is needed because NaN compares false with every value, so NaN < 0f
        // alone would let it through. Zero is allowed, and so is -0.0f, since -0.0f < 0f is false.
        if (!Float.isFinite(captureRateMultiplier) || captureRateMultiplier < 0f) {
            throw new IllegalArgumentException(
                    "CaptureRules captureRateMultiplier must be finite and >= 0, got: " + captureRateMultiplier);
        }
    }
}
