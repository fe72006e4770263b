// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ShowdownActionResponse: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

/** An actor's choice, as written to Showdown after ">pN ". */
public abstract class ShowdownActionResponse {
    public abstract String toShowdownString(BattleActor actor);
}
