package net.galvalor.brecher_hyperspace_rifts.item;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;

import org.jetbrains.annotations.Nullable;

/**
 * Thin accessor layer over the crystal {@code DataComponent}s on a
 * {@link class_1799}. Centralises null-safe reads so callers never need
 * to care whether a stack has been initialised.
 */
public final class CrystalData {

    private CrystalData() {}

    public static int getCharge(class_1799 stack) {
        // A stack with no charge component reads as 0, so an uninitialised crystal counts as empty
        // rather than failing.
        return stack.method_57825(ModComponents.CHARGE.get(), 0);
    }

    public static boolean isFullyCharged(class_1799 stack) {
        // The setters clamp at 100, so for charge written through setCharge this means exactly
        // 100.
        return getCharge(stack) >= 100;
    }

    @Nullable
    public static class_2960 getAttunement(class_1799 stack) {
        return stack.method_57824(ModComponents.ATTUNEMENT.get());
    }

    public static boolean isAttuned(class_1799 stack) {
        return getAttunement(stack) != null;
    }

    // -------------------------------------------------------------------------
    // Mutators
    // -------------------------------------------------------------------------

    public static void setAttunement(class_1799 stack, class_2960 species) {
        stack.method_57379(ModComponents.ATTUNEMENT.get(), species);
    }

    /** Clamps to [0, 100] and returns the clamped value. */
    public static int setCharge(class_1799 stack, int charge) {
        // For example, a request of 150 stores 100 and a request of -5 stores 0.
        int clamped = Math.max(0, Math.min(100, charge));
        stack.method_57379(ModComponents.CHARGE.get(), clamped);
        return clamped;
    }

    /**
     * Adds {@code delta} to current charge, clamping to [0, 100].
     * Returns the actual change applied. Safe under overflow: computed in
     * {@code long} before clamping so {@code Integer.MAX_VALUE} deltas are safe.
     */
    public static int addCharge(class_1799 stack, int delta) {
        // This returns the change actually applied. At 90 with delta 25 it stores 100 and returns
        // 10. At 20 with delta -30 it stores 0 and returns -20.
        int before = getCharge(stack);
        int after = setCharge(stack, chargeAfterDelta(before, delta));
        return after - before;
    }

    /** Pure helper: computes charge after adding {@code delta}, clamped to [0, 100]. */
    static int chargeAfterDelta(int before, int delta) {
        // The long sum keeps huge deltas from wrapping. 100 + Integer.MAX_VALUE is 2147483747 as a
        // long and clamps to 100, where int addition would go negative and clamp to 0.
        long requested = (long) before + (long) delta;
        return (int) Math.max(0L, Math.min(100L, requested));
    }
}
