// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.BoostInstruction: not the real mod; only what the mod calls.
// The mod's BoostInstructionMixin injects at HEAD of postActionEffect(PokemonBattle) and shadows
// getPokemon(), getStatKey(), getStages(), isBoost().
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import kotlin.Unit;

/**
 * {@code |-boost|POKEMON|STAT|AMOUNT} / {@code |-unboost|...}: the action effect changes the stat stage;
 * afterwards (postActionEffect) one BOOST/UNBOOST context per stage is added to the Pokémon.
 */
public class BoostInstruction implements InterpreterInstruction {
    private final InstructionSet instructionSet;
    private final BattleMessage message;
    private final boolean isBoost;
    private final BattlePokemon pokemon;
    private final String statKey;
    private final int stages;

    public BoostInstruction(InstructionSet instructionSet, BattleMessage message, boolean isBoost) {
        this.instructionSet = instructionSet;
        this.message = message;
        this.isBoost = isBoost;
        this.pokemon = message.battlePokemon(0, instructionSet.getBattle());
        this.statKey = message.argumentAt(1) == null ? "" : message.argumentAt(1);
        int n;
        try { n = Integer.parseInt(message.argumentAt(2).trim()); } catch (RuntimeException e) { n = 0; }
        this.stages = n;
    }

    public BattleMessage getMessage() { return message; }
    public BattlePokemon getPokemon() { return pokemon; }
    public String getStatKey() { return statKey; }
    public int getStages() { return stages; }
    public boolean isBoost() { return isBoost; }

    @Override
    public void invoke(PokemonBattle battle) {
        // This stub only queues the change to the stat stage and adds no battle-log message,
        // unlike Cobblemon, where a boost or drop also shows a line such as the stat rising or
        // falling in the battle log.
        battle.dispatchGo(() -> {
            InstructionEffects.addStages(pokemon, statKey, isBoost ? stages : -stages);
            return Unit.INSTANCE;
        });
        postActionEffect(battle);
    }

    public void postActionEffect(PokemonBattle battle) {
        battle.dispatchGo(() -> {
            if (pokemon != null) {
                BattleContext ctx = new BasicContext(statKey, battle.getTurn(),
                        isBoost ? BattleContext.Type.BOOST : BattleContext.Type.UNBOOST, null);
                for (int i = 0; i < stages; i++) pokemon.getContextManager().add(ctx);
            }
            return Unit.INSTANCE;
        });
    }
}
