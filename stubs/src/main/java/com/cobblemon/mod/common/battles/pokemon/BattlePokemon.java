// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.pokemon.BattlePokemon: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * A Pokémon as it takes part in a battle: the original (kept) and the effected (fighting) Pokémon,
 * which are the same object for a wild Pokémon; its stat stages and contexts.
 */
public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;
    private final Function1<PokemonEntity, Unit> postBattleEntityOperation;
    private final Map<Stat, Integer> statChanges = new LinkedHashMap<>();
    private final ContextManager contextManager = new ContextManager();
    /** The owning actor (a Kotlin lateinit var: a public field). */
    public BattleActor actor;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon, Function1<PokemonEntity, Unit> postBattleEntityOperation) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
        this.postBattleEntityOperation = postBattleEntityOperation;
    }

    public Pokemon getEffectedPokemon() { return effectedPokemon; }
    public Function1<PokemonEntity, Unit> getPostBattleEntityOperation() { return postBattleEntityOperation; }

    public PokemonEntity getEntity() { return effectedPokemon.getEntity(); }
    public int getHealth() { return effectedPokemon.getCurrentHealth(); }

    /** The Pokémon's display name: its species' translated name. */
    public class_5250 getName() {
        return class_2561.method_43471("cobblemon.species." + effectedPokemon.getSpecies().getName() + ".name");
    }

    /** Stat stages in battle (-6..+6), by stat. */
    public Map<Stat, Integer> getStatChanges() { return statChanges; }

    public ContextManager getContextManager() { return contextManager; }
}
