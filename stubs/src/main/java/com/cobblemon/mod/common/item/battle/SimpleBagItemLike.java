// Stand-in for Cobblemon's com.cobblemon.mod.common.item.battle.SimpleBagItemLike: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.item.battle;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** An item that has a bag-item form. */
public interface SimpleBagItemLike {
    BagItem getBagItem();
    /** Called when the player uses the item on a battle Pokémon; true if handled. */
    boolean handleInteraction(class_3222 player, BattlePokemon battlePokemon, class_1799 stack);
}
