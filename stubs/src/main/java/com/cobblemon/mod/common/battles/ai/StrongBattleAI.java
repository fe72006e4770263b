// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ai.StrongBattleAI: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A skilled chooser: with probability skill/5 it picks the move with the most PP left (a stand-in
 * for "best" move), otherwise a random one.
 */
public class StrongBattleAI implements BattleAI {
    private final int skill;

    public StrongBattleAI(int skill) { this.skill = skill; }

    @Override
    public String choose(ActiveBattlePokemon active) {
        if (active.getBattlePokemon() == null) return "pass";
        List<Move> moves = active.getBattlePokemon().getEffectedPokemon().getMoveSet().getMoves();
        if (moves.isEmpty()) return "pass";
        ThreadLocalRandom r = ThreadLocalRandom.current();
        if (r.nextInt(5) < skill) {
            int best = 0;
            for (int i = 1; i < moves.size(); i++) if (moves.get(i).getCurrentPp() > moves.get(best).getCurrentPp()) best = i;
            return "move " + (best + 1);
        }
        return "move " + (1 + r.nextInt(moves.size()));
    }
}
