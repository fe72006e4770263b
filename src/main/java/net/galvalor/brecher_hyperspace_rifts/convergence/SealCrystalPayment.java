package net.galvalor.brecher_hyperspace_rifts.convergence;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.item.CrystalData;
import net.galvalor.brecher_hyperspace_rifts.registry.ModRegistries;

/**
 * Crystal remainder creation for sealing in the convergence system.
 */
public final class SealCrystalPayment {

    private SealCrystalPayment() {
    }

    /**
     * Creates the remainder stack for a consumed Legendary Crystal.
     *
     * <p>The returned Crystal is a DEPLETED Crystal with the same attunement as the charged crystal.
     * If the charged crystal has no attunement set, returns the empty stack (no remainder).
     *
     * @param chargedCrystal the charged (consumed) Legendary Crystal
     * @return a DEPLETED Crystal with the same attunement, or the empty stack
     */
    public static class_1799 createRemainder(class_1799 chargedCrystal) {
        class_2960 attunement = CrystalData
                .getAttunement(chargedCrystal);
        if (attunement == null) {
            // Crystal without attunement has no species; return nothing
            return class_1799.field_8037;
        }

        // Only the attunement carries over to the remainder. Charge and any other data on the
        // consumed Crystal are not copied, so the remainder starts as a plain Depleted Crystal.
        class_1799 depleted = new class_1799(ModRegistries.DEPLETED_CRYSTAL.get());
        CrystalData.setAttunement(depleted, attunement);
        return depleted;
    }
}
