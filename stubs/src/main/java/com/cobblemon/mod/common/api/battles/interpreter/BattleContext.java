// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.interpreter.BattleContext: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

/** One piece of battle state (a weather, a boost, a hazard...) kept by a ContextManager. */
public interface BattleContext {
    String getId();
    int getTurn();
    Type getType();
    BattlePokemon getOrigin();

    enum Type {
        WEATHER, TERRAIN, ROOM, GRAVITY, SCREEN, HAZARD, TAILWIND, MISC,
        BOOST, UNBOOST, VOLATILE, STATUS, ITEM, ABILITY, FAINT, PERISH_SONG
    }
}
