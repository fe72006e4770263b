// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.battles.BattleStartedEvent: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

import net.minecraft.class_2561;

public interface BattleStartedEvent {
    PokemonBattle getBattle();

    /** Before the battle starts; cancelling refuses the start, with the reason shown to the players. */
    final class Pre extends Cancelable implements BattleStartedEvent {
        private final PokemonBattle battle;
        private class_2561 reason;

        public Pre(PokemonBattle battle) { this.battle = battle; }

        @Override public PokemonBattle getBattle() { return battle; }
        public class_2561 getReason() { return reason; }
        public void setReason(class_2561 reason) { this.reason = reason; }
    }

    /** After the battle started. */
    final class Post implements BattleStartedEvent {
        private final PokemonBattle battle;

        public Post(PokemonBattle battle) { this.battle = battle; }

        @Override public PokemonBattle getBattle() { return battle; }
    }
}
