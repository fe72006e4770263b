// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ai.RandomBattleAI: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;

import java.util.concurrent.ThreadLocalRandom;

/** Picks one of the Pokémon's known moves at random. */
public class RandomBattleAI implements BattleAI {
    @Override
    public String choose(ActiveBattlePokemon active) {
        int moves = active.getBattlePokemon() == null ? 0
                : active.getBattlePokemon().getEffectedPokemon().getMoveSet().getMoves().size();
        return moves == 0 ? "pass" : "move " + (1 + ThreadLocalRandom.current().nextInt(moves));
    }
}
