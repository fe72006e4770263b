/*
 * Holds the boss's pooled health as a current/max pair, plus optional shield thresholds that can
 * be bound only once. Damage goes through apply, which lets ShieldMath clamp the new value against
 * the remaining shields and adds up any damage that a shield break cut off. rescale changes max
 * while keeping the same fraction of health.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import java.util.Arrays;

import net.galvalor.brecher_hyperspace_rifts.raid.battlesync.ShieldMath;

public final class SharedBossHealth {
    public record Mutation(float before, float after, float applied, boolean brokeShield,
                           int shieldsRemaining) {}

    public record Rescale(float oldMax, float newMax, float oldCurrent,
                          float newCurrent) {}

    private float current;
    private float max;
    /**
     * Null until bindShields succeeds. After that, shieldsTotal reports its length and
     * shieldsBroken is measured against it.
     */
    private float[] shieldBoundaries;
    private int shieldsRemaining;
    /** Damage cut off by shield breaks. */
    private float discardedDamage;

    public SharedBossHealth(float maxHealth) {
        max = maxHealth;
        current = maxHealth;
    }

    public float current() {
        return current;
    }

    public float max() {
        return max;
    }

    public float ratio() {
        return max > 0f ? current / max : 0f;
    }

    /** Integer health, rounded up. A true zero stays zero. */
    public int entityHealth() {
        // Any positive fraction counts as at least 1, so 0.2 gives 1 and 3.1 gives 4, while zero
        // or negative gives 0.
        return current <= 0f ? 0 : Math.max(1, (int) Math.ceil(current));
    }

    public int shieldsRemaining() {
        return shieldsRemaining;
    }

    public int shieldsTotal() {
        return shieldBoundaries == null ? 0 : shieldBoundaries.length;
    }

    public int shieldsBroken() {
        return shieldsTotal() - shieldsRemaining;
    }

    public float discardedDamage() {
        return discardedDamage;
    }

    public boolean shieldsBound() {
        return shieldBoundaries != null;
    }

    public float[] shieldBoundaries() {
        // Returns a copy so callers cannot alter the bound thresholds.
        return shieldBoundaries == null ? null : Arrays.copyOf(shieldBoundaries,
                shieldBoundaries.length);
    }

    /** Binds the shield count once. A non-positive count cannot bind. */
    public void bindShields(int count) {
        if (shieldBoundaries != null || count <= 0) {
            return;
        }
        shieldsRemaining = count;
        shieldBoundaries = ShieldMath.boundaryFractions(count);
    }

    public Mutation apply(float delta) {
        float before = current;
        ShieldMath.ShieldClampResult result = ShieldMath.clampDamage(before,
                delta, max, shieldsRemaining, shieldBoundaries);
        current = result.newHealth();
        if (result.brokeShield()) {
            shieldsRemaining = result.shieldsRemaining();
            // This runs only on a shield break. With a delta of 50 and health going from 100 to
            // 80, the 30 points that were not applied are added here.
            discardedDamage += Math.max(0f, delta - (before - current));
        }
        return new Mutation(before, current, before - current, result.brokeShield(),
                shieldsRemaining);
    }

    /** Preserves the current/max ratio, clamped to the new max. */
    public Rescale rescale(float newMax) {
        float oldMax = max;
        float oldCurrent = current;
        max = newMax;
        // With max 200, current 50 and newMax 400, current becomes 100. If the old max was not
        // positive, the boss starts full at newMax. Shields stay as they were bound.
        current = oldMax > 0f ? newMax * (oldCurrent / oldMax) : newMax;
        current = Math.max(0f, Math.min(max, current));
        return new Rescale(oldMax, max, oldCurrent, current);
    }
}
