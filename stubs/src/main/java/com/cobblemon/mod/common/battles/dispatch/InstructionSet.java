// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.dispatch.InstructionSet: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.ArrayList;
import java.util.List;

/** The instructions built from one batch of protocol lines, run in order. */
public class InstructionSet {
    private final PokemonBattle battle;
    private final List<InterpreterInstruction> instructions = new ArrayList<>();

    public InstructionSet(PokemonBattle battle) { this.battle = battle; }

    public PokemonBattle getBattle() { return battle; }
    public List<InterpreterInstruction> getInstructions() { return instructions; }

    /** Runs every instruction on the battle, in order. */
    public void execute() {
        for (InterpreterInstruction i : instructions) i.invoke(battle);
    }
}
