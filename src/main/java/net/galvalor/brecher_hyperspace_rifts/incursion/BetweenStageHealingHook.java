package net.galvalor.brecher_hyperspace_rifts.incursion;

import net.minecraft.class_3222;

/**
 * Between-stage healing policy, applied to a player together with the
 * stage setup context.
 */
@FunctionalInterface
public interface BetweenStageHealingHook {
    /**
     * This is the only abstract method, so the hook can be given as a lambda.
     */
    void applyBetweenStageHealing(class_3222 player, StageSetupContext context);
}
