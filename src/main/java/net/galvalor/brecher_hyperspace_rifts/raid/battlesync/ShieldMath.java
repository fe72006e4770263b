package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

/** Shield count and shield boundary math for raid bosses.
 *
 * <p>Shield count = 1, +1 at level 100 or above, +1 at a base stat total of
 * 670 or above, +1 per {@link #SHIELD_DEPTH_INTERVAL} stages.
 *
 * <p>Boundary layout:
 *   - Boundary positions are evenly spaced 1/(shieldCount+1) of the
 *     way down the HP bar, defining shieldCount+1 equal HP regions.
 *   - At shieldCount = 1: [0.50] — a single shield that breaks at 50%.
 *   - shieldCount = 5: [0.833, 0.667, 0.50, 0.333, 0.167]. */
public final class ShieldMath {

    public static final int SHIELD_DEPTH_INTERVAL = 3;

    private ShieldMath() { }

    /** Compute shield count for a given (level, baseStatTotal, stageIndex)
     * combo. */
    public static int computeShieldCount(int level, int bst, int stageIndex) {
        int boot = 1;
        int lvl = (level >= 100) ? 1 : 0;
        int bst2 = (bst >= 670) ? 1 : 0;
        int depth = stageIndex / SHIELD_DEPTH_INTERVAL;
        // For example, level 100, base stat total 680 and stage 7 give 1 + 1 + 1 + 7/3 = 5. Stages
        // 0 to 2 add no depth shield.
        return boot + lvl + bst2 + depth;
    }

    /** Boundary HP fractions for a shieldCount.
     * fraction[i] = (shieldCount-i)/(shieldCount+1).
     * Ordered high-to-low so fraction[0] is the first checkpoint the boss
     * crosses downward. */
    public static float[] boundaryFractions(int shieldCount) {
        // A zero or negative count yields an empty array. A count of 3 yields [0.75, 0.5, 0.25].
        int n = Math.max(0, shieldCount);
        float[] f = new float[n];
        for (int i = 0; i < n; i++) {
            f[i] = (float) (shieldCount - i) / (float) (shieldCount + 1);
        }
        return f;
    }

    /** Result of {@link #clampDamage}: the new health, the shields left, and
     * whether this hit broke a shield. */
    public record ShieldClampResult(float newHealth, int shieldsRemaining, boolean brokeShield) { }

    /** Apply damage, clamping health to the next unbroken shield boundary when
     * the hit would cross it; that shield is then counted as broken.
     * {@code shieldsRemainingBefore} is the number of boundaries not yet broken. */
    public static ShieldClampResult clampDamage(
            float currentHealth,
            float rawDelta,
            float maxHealth,
            int shieldsRemainingBefore,
            float[] boundaryFractionsDescending
    ) {
        if (!Float.isFinite(rawDelta)) {
            // Invalid delta (NaN/Inf) is ignored rather than propagated into the boss's health.
            return new ShieldClampResult(currentHealth, shieldsRemainingBefore, false);
        }
        if (shieldsRemainingBefore <= 0 || boundaryFractionsDescending == null || rawDelta <= 0f) {
            // A heal, or a boss with no shields left, only clamps health to [0, maxHealth] and
            // never breaks a shield.
            float hp = Math.max(0f, Math.min(maxHealth, currentHealth - rawDelta));
            return new ShieldClampResult(hp, shieldsRemainingBefore, false);
        }

        float yesProposedHealth = Math.max(0f, currentHealth - rawDelta);
        // The next unbroken boundary; a single hit can never skip past it.
        int shieldsRemainingAfter = shieldsRemainingBefore - 1;
        // The unbroken shields are always the lowest boundaries. With 5 fractions and 2 shields
        // remaining, the index is 3, which is 0.333 of max health.
        int boundaryIdxInDescending = boundaryFractionsDescending.length - shieldsRemainingBefore;
        float boundaryAbs = boundaryFractionsDescending[boundaryIdxInDescending] * maxHealth;
        // A boundary counts as crossed only when health starts strictly above it and would end at
        // or below it. The excess damage is discarded. For example, with max 1000 and one shield
        // at 0.5, a hit of 300 at 600 health stops at 500, leaves 0 shields and sets brokeShield.
        if (currentHealth > boundaryAbs && yesProposedHealth <= boundaryAbs) {
            return new ShieldClampResult(boundaryAbs, shieldsRemainingAfter, true);
        }
        return new ShieldClampResult(yesProposedHealth, shieldsRemainingBefore, false);
    }
}
