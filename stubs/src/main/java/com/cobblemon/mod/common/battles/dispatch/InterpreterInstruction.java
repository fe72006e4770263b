// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

/** One interpreted protocol line's effect on the battle. */
public interface InterpreterInstruction {
    void invoke(PokemonBattle battle);
}
