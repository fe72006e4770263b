// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleSide: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;

import java.util.ArrayList;
import java.util.List;

public class BattleSide {
    private final BattleActor[] actors;
    private final ContextManager contextManager = new ContextManager();

    public BattleSide(BattleActor... actors) { this.actors = actors; }

    public BattleActor[] getActors() { return actors; }

    /** Every active slot of every actor on this side. */
    public List<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> out = new ArrayList<>();
        for (BattleActor a : actors) out.addAll(a.getActivePokemon());
        return out;
    }

    public ContextManager getContextManager() { return contextManager; }
}
