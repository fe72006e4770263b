// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;

/** A player caught a Pokémon. */
public class PokemonCapturedEvent {
    private final Pokemon pokemon;
    private final class_3222 player;
    private final EmptyPokeBallEntity pokeBallEntity;

    public PokemonCapturedEvent(Pokemon pokemon, class_3222 player, EmptyPokeBallEntity pokeBallEntity) {
        this.pokemon = pokemon;
        this.player = player;
        this.pokeBallEntity = pokeBallEntity;
    }

    public Pokemon getPokemon() { return pokemon; }
    public class_3222 getPlayer() { return player; }
}
