// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.actor.PokemonBattleActor: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.UUID;

/** A wild Pokémon fighting for itself. */
public class PokemonBattleActor extends AIBattleActor {
    private final BattlePokemon pokemon;
    private final float fleeDistance;

    public PokemonBattleActor(UUID uuid, BattlePokemon pokemon, float fleeDistance, BattleAI battleAI) {
        super(uuid, List.of(pokemon), battleAI);
        this.pokemon = pokemon;
        this.fleeDistance = fleeDistance;
    }

    public float getFleeDistance() { return fleeDistance; }

    /** The wild Pokémon's entity, or null when it is not out in the world. */
    public PokemonEntity getEntity() { return pokemon.getEntity(); }

    @Override public ActorType getType() { return ActorType.WILD; }
}
