// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.battles.BattleFledEvent: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

/** A player fled a battle (went too far from the wild Pokémon). */
public class BattleFledEvent {
    private final PokemonBattle battle;
    private final PlayerBattleActor player;

    public BattleFledEvent(PokemonBattle battle, PlayerBattleActor player) {
        this.battle = battle;
        this.player = player;
    }

    public PokemonBattle getBattle() { return battle; }
}
