// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleBuilder: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import kotlin.Unit;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Kotlin object building common battles. */
public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {}

    /**
     * Player versus wild Pokémon, singles: the player's first able party member leads. Errors when the
     * player has no able Pokémon or the wild one is busy or not a wild Pokémon out in the world.
     */
    public static BattleStartResult pve(class_3222 player, PokemonEntity pokemonEntity) {
        Pokemon wild = pokemonEntity.getPokemon();
        if (wild == null || pokemonEntity.isBusy()) {
            return new ErroredBattleStart(List.of(new BattleStartError(
                    class_2561.method_43471("cobblemon.battle.error.target_busy"))));
        }
        List<BattlePokemon> team = Cobblemon.INSTANCE.getStorage().getParty(player).toBattleTeam(false, false, null)
                .stream().filter(p -> !p.getEffectedPokemon().isFainted()).toList();
        if (team.isEmpty()) {
            return new ErroredBattleStart(List.of(new BattleStartError(
                    class_2561.method_43471("cobblemon.battle.error.no_pokemon"))));
        }
        PlayerBattleActor playerActor = new PlayerBattleActor(player.method_5667(), team);
        PokemonBattleActor wildActor = new PokemonBattleActor(wild.getUuid(),
                new BattlePokemon(wild, wild, entity -> Unit.INSTANCE),
                Cobblemon.config.getDefaultFleeDistance(), new RandomBattleAI());
        return BattleRegistry.startBattle(BattleFormat.Companion.getGEN_9_SINGLES(),
                new BattleSide(playerActor), new BattleSide(wildActor), false);
    }
}
