// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BagItemActionResponse: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItem;

/** Using a bag item on a target: Showdown choice "useitem <input>". */
public class BagItemActionResponse extends ShowdownActionResponse {
    private final BagItem bagItem;
    private final BattlePokemon target;
    private final String data;

    public BagItemActionResponse(BagItem bagItem, BattlePokemon target, String data) {
        this.bagItem = bagItem;
        this.target = target;
        this.data = data;
    }

    @Override
    public String toShowdownString(BattleActor actor) {
        return "useitem " + bagItem.getShowdownInput(actor, target, data);
    }
}
