// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.SwapSideConditionsInstruction: not the real mod; only what the mod calls.
// The mod's mixin injects at HEAD of invoke(PokemonBattle).
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;

import kotlin.Unit;

/** {@code |-swapsideconditions}: the two sides exchange their side conditions (Court Change). */
public class SwapSideConditionsInstruction implements InterpreterInstruction {
    private static final BattleContext.Type[] SIDE_TYPES = {BattleContext.Type.SCREEN, BattleContext.Type.HAZARD,
            BattleContext.Type.TAILWIND, BattleContext.Type.MISC};

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            ContextManager tmp = new ContextManager();
            tmp.copy(battle.getSide1().getContextManager(), SIDE_TYPES);
            battle.getSide1().getContextManager().copy(battle.getSide2().getContextManager(), SIDE_TYPES);
            battle.getSide2().getContextManager().copy(tmp, SIDE_TYPES);
            return Unit.INSTANCE;
        });
    }
}
