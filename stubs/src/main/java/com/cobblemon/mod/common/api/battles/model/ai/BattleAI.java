// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.ai.BattleAI: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.model.ai;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;

/** Chooses an AI actor's action for one active Pokémon, as a Showdown choice ("move 1"). */
public interface BattleAI {
    String choose(ActiveBattlePokemon activeBattlePokemon);
}
