// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor: not the real mod; only what the mod calls.
// The mod's AIBattleActorAccessor (a Mixin accessor, @Mutable) writes the final field "battleAI".
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

/** An actor whose choices come from a BattleAI. */
public abstract class AIBattleActor extends BattleActor {
    private final BattleAI battleAI;

    protected AIBattleActor(UUID uuid, List<BattlePokemon> pokemonList, BattleAI battleAI) {
        super(uuid, pokemonList);
        this.battleAI = battleAI;
    }

    public BattleAI getBattleAI() { return battleAI; }
}
