// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.SwapSideConditionsInstruction: not the real mod; only what the mod calls.
// The mod's mixin injects at HEAD of invoke(PokemonBattle).
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

/** {@code |-swapsideconditions}: the two sides exchange their side conditions (Court Change). */
public class SwapSideConditionsInstruction implements InterpreterInstruction {
    private static final BattleContext.Type[] SIDE_TYPES = {BattleContext.Type.SCREEN, BattleContext.Type.HAZARD,
            BattleContext.Type.TAILWIND, BattleContext.Type.MISC};

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            battle.getSide1().getContextManager().swap(battle.getSide2().getContextManager(), SIDE_TYPES);
            return Unit.INSTANCE;
        });
    }
}
