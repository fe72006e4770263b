/*
 * Decides whether the main-hand item may claim a remnant and returns a ClaimResult without
 * changing any state.
 */
package net.galvalor.brecher_hyperspace_rifts.lifecycle;

import net.minecraft.class_1799;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

public final class RemnantLifecycle {
    private RemnantLifecycle() {}

    /**
     * Checks run in a fixed order and the first failure wins, so an attuned crystal on a claimed
     * remnant reports ALREADY_ATTUNED. The claim is already EXPIRED when currentGameTime equals
     * the deadline.
     */
    public static ClaimResult validateClaim(class_1799 mainHandStack, boolean claimed,
            long deadline, long currentGameTime) {
        if (mainHandStack.method_7960()) {
            return ClaimResult.NO_ITEM;
        }
        if (mainHandStack.method_7909() != ModRegistries.LEGENDARY_CRYSTAL.get()) {
            return ClaimResult.WRONG_ITEM;
        }
        if (CrystalData.isAttuned(mainHandStack)) {
            return ClaimResult.ALREADY_ATTUNED;
        }
        if (claimed) {
            return ClaimResult.ALREADY_CLAIMED;
        }
        if (currentGameTime >= deadline) {
            return ClaimResult.EXPIRED;
        }
        return ClaimResult.SUCCESS;
    }
}
