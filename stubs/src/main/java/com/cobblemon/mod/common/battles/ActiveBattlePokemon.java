// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ActiveBattlePokemon: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** One active slot of an actor ("p2a" is actor p2's first slot) and the Pokémon in it. */
public class ActiveBattlePokemon {
    private final BattleActor actor;
    private final int slot;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, int slot, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.slot = slot;
        this.battlePokemon = battlePokemon;
    }

    public BattlePokemon getBattlePokemon() { return battlePokemon; }
    public void setBattlePokemon(BattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }

    /** Position id: actor's Showdown id plus slot letter, e.g. "p2a". */
    public String getPNX() { return actor.getShowdownId() + (char) ('a' + slot); }
}
