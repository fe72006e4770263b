package net.galvalor.brecher_hyperspace_rifts.client.item;

import net.minecraft.class_4208;
import net.minecraft.class_6395;
import net.minecraft.class_7391;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorData;
import net.galvalor.brecher_hyperspace_rifts.item.ResonatorTarget;

/**
 * The resonator's compass source: the needle points at the target recorded on
 * the stack, or gets no position ({@code null}) when none is recorded.
 */
public final class ResonatorCompass {

    private ResonatorCompass() {}

    public static class_6395 create() {
        return new class_7391((level, stack, entity) -> {
            // The target is read from the stack on every call, so nothing is cached here. A stack
            // with no recorded target gives the needle no position.
            ResonatorTarget target = ResonatorData.getTarget(stack);
            return target == null ? null : class_4208.method_19443(target.dimension(), target.pos());
        });
    }
}
