package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ai.StrongBattleAI;

import net.galvalor.brecher_hyperspace_rifts.mixin.AIBattleActorAccessor;

/**
 * The Tactician — replaces the battle AI of every boss-side AI controller with
 * {@code StrongBattleAI(skill)} via {@link AIBattleActorAccessor}.
 */
public final class TacticianApplier {

    private TacticianApplier() {}

    /**
     * Upgrade every boss-side {@link AIBattleActor} controller in {@code battle} to
     * {@code StrongBattleAI(skill)}.
     *
     * <p>Boss side = {@link PokemonBattle#getSide2()}.
     *
     * @param battle a live {@link PokemonBattle}
     * @param skill  skill passed to {@code StrongBattleAI}
     * @throws IllegalStateException when no boss-side AI controller was found
     */
    public static void apply(PokemonBattle battle, int skill) {
        boolean applied = false;
        // Every AI actor on side 2 gets its own new StrongBattleAI instance. Actors that are not
        // AIBattleActor are left unchanged.
        for (BattleActor actor : battle.getSide2().getActors()) {
            if ((Object) actor instanceof AIBattleActor ai) {
                ((AIBattleActorAccessor) ai).bhr$setBattleAI(new StrongBattleAI(skill));
                applied = true;
            }
        }
        // Throws only when nothing was replaced, so a failure never leaves a partly upgraded side.
        // The caller sees the failure instead of a silent no-op.
        if (!applied) {
            throw new IllegalStateException(
                "[S17] Tactician: no boss-side AIBattleActor found in battle "
                    + battle.getBattleId() + " — cannot upgrade move chooser");
        }
    }
}
