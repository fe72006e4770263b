// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.SideEndInstruction: not the real mod; only what the mod calls.
// The mod's battlesync mixin injects at HEAD of invoke(PokemonBattle) and shadows getMessage().
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

/** {@code |-sideend|SIDE|CONDITION}: a side condition ends. */
public class SideEndInstruction implements InterpreterInstruction {
    private final InstructionSet instructionSet;
    private final BattleMessage message;

    public SideEndInstruction(InstructionSet instructionSet, BattleMessage message) {
        this.instructionSet = instructionSet;
        this.message = message;
    }

    public BattleMessage getMessage() { return message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            InstructionEffects.side(battle, message, false);
            return Unit.INSTANCE;
        });
    }
}
