// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleStartResult: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Either SuccessfulBattleStart or ErroredBattleStart. */
public abstract class BattleStartResult {
    public BattleStartResult ifSuccessful(Function1<PokemonBattle, Unit> action) {
        if (this instanceof SuccessfulBattleStart s) action.invoke(s.getBattle());
        return this;
    }

    public BattleStartResult ifErrored(Function1<ErroredBattleStart, Unit> action) {
        if (this instanceof ErroredBattleStart e) action.invoke(e);
        return this;
    }
}
