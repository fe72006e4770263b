/*
 * Pure helpers for crystal charging. They compute a health-prorated charge amount, decide whether
 * a stack can take charge, and pick an inventory slot from parallel charge and attunement arrays.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

import net.minecraft.class_1799;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.item.LegendaryCrystalItem;

public final class CrystalChargeTargeting {

    public static final int NOT_A_CANDIDATE = -1;

    private CrystalChargeTargeting() {}

    /**
     * Scales the flat amount by the boss health ratio, clamped to [0,1], and rounds to nearest.
     * Example: 333 of 1000 with amount 10 gives 3. Non-finite input or non-positive limits give 0.
     */
    public static int proratedCharge(float bossHpAtJoin, float maxHealth, int chargeFlatAmount) {
        if (!Float.isFinite(bossHpAtJoin) || !Float.isFinite(maxHealth)
                || maxHealth <= 0f || chargeFlatAmount <= 0) {
            return 0;
        }
        double ratio = Math.max(0.0, Math.min(1.0, (double) bossHpAtJoin / (double) maxHealth));
        long rounded = Math.round(ratio * (double) chargeFlatAmount);
        return (int) Math.min((long) chargeFlatAmount, Math.max(0L, rounded));
    }

    /**
     * A Legendary Crystal can take charge only while its charge is below 100.
     */
    public static boolean isChargeable(class_1799 stack) {
        return stack.method_7909() instanceof LegendaryCrystalItem
                && CrystalData.getCharge(stack) < 100;
    }

    /**
     * Picks the non-attuned candidate with the highest charge. The strict comparison keeps the
     * earliest slot on ties. Returns -1 when there is no candidate; mismatched array lengths
     * throw.
     */
    public static int selectInventorySlot(int[] charges, boolean[] attuned) {
        if (charges.length != attuned.length) {
            throw new IllegalArgumentException("charges and attuned must be parallel (same length): "
                    + charges.length + " != " + attuned.length);
        }
        int best = -1;
        int bestCharge = Integer.MIN_VALUE;
        for (int i = 0; i < charges.length; i++) {
            if (charges[i] == NOT_A_CANDIDATE || attuned[i]) continue;
            if (charges[i] > bestCharge) {
                bestCharge = charges[i];
                best = i;
            }
        }
        return best;
    }
}
