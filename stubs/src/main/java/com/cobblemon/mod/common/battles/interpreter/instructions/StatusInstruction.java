// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.StatusInstruction: not the real mod; only what the mod calls.
// The mod's battlesync mixin injects at HEAD of invoke(PokemonBattle) and shadows getMessage().
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

/** {@code |-status|POKEMON|STATUS}: the Pokémon gets a persistent status. */
public class StatusInstruction implements InterpreterInstruction {
    private final InstructionSet instructionSet;
    private final BattleMessage message;

    public StatusInstruction(InstructionSet instructionSet, BattleMessage message) {
        this.instructionSet = instructionSet;
        this.message = message;
    }

    public BattleMessage getMessage() { return message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            InstructionEffects.status(battle, message, true);
            return Unit.INSTANCE;
        });
    }
}
