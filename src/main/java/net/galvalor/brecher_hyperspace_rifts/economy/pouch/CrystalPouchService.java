package net.galvalor.brecher_hyperspace_rifts.economy.pouch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Stateless helpers for the Crystal Pouch — the itemstack component
 * round-trip, plus the player's pouch capacity.
 */
public final class CrystalPouchService {

    /**
     * Static helpers only; never instantiated.
     */
    private CrystalPouchService() {}

    /* ---------------------------------------------------------------------- */
    /* Capacity                                                                */
    /* ---------------------------------------------------------------------- */

    /** Pouch size. */
    public static final int POUCH_CAPACITY = 27;

    /** Capacity unlocked for the player. Always returns 27. */
    public static int currentCapacity(class_3222 player) {
        // Ignores the player; every player gets the full 27.
        return POUCH_CAPACITY;
    }

    /* ---------------------------------------------------------------------- */
    /* Stored contents                                                         */
    /* ---------------------------------------------------------------------- */

    /** Reads copies of the pouch's stored items. */
    public static List<class_1799> getContents(class_1799 pouchStack) {
        class_9288 current = pouchStack.method_57825(
                class_9334.field_49622, class_9288.field_49334);
        List<class_1799> result = new ArrayList<>();
        // Each stored stack is copied, so callers can change the returned stacks without touching
        // the pouch.
        current.method_57489().forEach(stack -> result.add(stack.method_7972()));
        return result;
    }

    /**
     * Replaces the whole stored list. Callers pass the full new contents, not a change set.
     */
    public static void setContents(class_1799 pouchStack, List<class_1799> stacks) {
        pouchStack.method_57379(class_9334.field_49622, class_9288.method_57493(stacks));
    }
}
