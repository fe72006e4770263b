// Stand-in for Cobblemon's com.cobblemon.mod.common.item.battle.BagItem: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.item.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

/** An item usable from the bag in battle. */
public interface BagItem {
    String getItemName();
    class_1792 getReturnItem();
    boolean canUse(class_1799 stack, PokemonBattle battle, BattlePokemon target);
    /** The text Showdown receives for this use. */
    String getShowdownInput(BattleActor actor, BattlePokemon battlePokemon, String data);
}
