// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.ClearAllBoostInstruction: not the real mod; only what the mod calls.
// The mod's mixin injects at HEAD of invoke(PokemonBattle).
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

/** {@code |-clearallboost}: every active Pokémon loses its stat stages. */
public class ClearAllBoostInstruction implements InterpreterInstruction {
    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            for (var side : new com.cobblemon.mod.common.battles.BattleSide[]{battle.getSide1(), battle.getSide2()}) {
                for (ActiveBattlePokemon a : side.getActivePokemon()) InstructionEffects.clearBoosts(a.getBattlePokemon(), s -> true);
            }
            return Unit.INSTANCE;
        });
    }
}
