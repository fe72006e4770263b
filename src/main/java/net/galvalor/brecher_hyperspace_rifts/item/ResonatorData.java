/*
 * Reads and writes the resonator's filter and target components on an item stack. The filter is
 * stored as its string id and turned back into a ResonatorFilter, giving ANY for a missing or
 * unknown id. The target is stored as a ResonatorTarget value and may be absent.
 */
package net.galvalor.brecher_hyperspace_rifts.item;

import net.minecraft.class_1799;
import net.galvalor.brecher_hyperspace_rifts.registry.ModComponents;

import org.jetbrains.annotations.Nullable;

/** Thin accessor over the resonator {@code DataComponent}s. */
public final class ResonatorData {

    private ResonatorData() {}

    public static ResonatorFilter getFilter(class_1799 stack) {
        String id = stack.method_57824(ModComponents.RESONATOR_FILTER.get());
        // A stack that never had a filter set starts on ANY.
        if (id == null) return ResonatorFilter.ANY;
        // Fall back to ANY on an unknown id rather than throwing out of a tooltip / tick.
        try {
            return ResonatorFilter.byId(id);
        } catch (IllegalArgumentException e) {
            return ResonatorFilter.ANY;
        }
    }

    public static void setFilter(class_1799 stack, ResonatorFilter filter) {
        // The id string written here is what getFilter turns back into a filter through byId.
        stack.method_57379(ModComponents.RESONATOR_FILTER.get(), filter.id());
    }

    @Nullable
    public static ResonatorTarget getTarget(class_1799 stack) {
        // Null when no target is tracked, so callers must check before use.
        return stack.method_57824(ModComponents.RESONATOR_TARGET.get());
    }

    public static void setTarget(class_1799 stack, ResonatorTarget target) {
        stack.method_57379(ModComponents.RESONATOR_TARGET.get(), target);
    }

    public static void clearTarget(class_1799 stack) {
        // Removes the component instead of storing a value, so getTarget returns null afterwards.
        stack.method_57381(ModComponents.RESONATOR_TARGET.get());
    }
}
