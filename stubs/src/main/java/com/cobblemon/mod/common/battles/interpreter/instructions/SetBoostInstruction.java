// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.SetBoostInstruction: not the real mod; only what the mod calls.
// The mod's battlesync mixin injects at HEAD of invoke(PokemonBattle) and shadows getMessage().
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

/** {@code |-setboost|POKEMON|STAT|AMOUNT}: sets a stat stage. */
public class SetBoostInstruction implements InterpreterInstruction {
    private final InstructionSet instructionSet;
    private final BattleMessage message;

    public SetBoostInstruction(InstructionSet instructionSet, BattleMessage message) {
        this.instructionSet = instructionSet;
        this.message = message;
    }

    public BattleMessage getMessage() { return message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            InstructionEffects.setBoost(battle, message);
            return Unit.INSTANCE;
        });
    }
}
