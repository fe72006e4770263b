package net.galvalor.brecher_hyperspace_rifts.mixin;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets the Tactician anomaly replace an AI actor's move chooser. */
@Mixin(AIBattleActor.class)
public interface AIBattleActorAccessor {
    /**
     * Bound by the field name "battleAI". The field is final, so {@link Mutable} strips the final
     * flag for this setter.
     */
    @Mutable
    @Accessor("battleAI")
    void bhr$setBattleAI(BattleAI battleAI);
}
