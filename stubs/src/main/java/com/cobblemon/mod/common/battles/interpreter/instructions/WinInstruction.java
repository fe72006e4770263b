// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.interpreter.instructions.WinInstruction: not the real mod; only what the mod calls.
// The mod's WinInstructionMixin injects at HEAD and RETURN of invoke(PokemonBattle) and calls getMessage().
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

/**
 * {@code |win|UUID&UUID...} (winning actors' uuids joined by "&"): the win is announced, the battle
 * ends and BATTLE_VICTORY is posted with winners and losers.
 */
public class WinInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public WinInstruction(BattleMessage message) { this.message = message; }

    public BattleMessage getMessage() { return message; }

    @Override
    public void invoke(PokemonBattle battle) {
        battle.dispatchWaiting(2.0F, () -> {
            List<BattleActor> winners = new ArrayList<>();
            String ids = message.argumentAt(0);
            if (ids != null) {
                for (String id : ids.split("&")) {
                    try {
                        BattleActor a = battle.getActor(UUID.fromString(id.trim()));
                        if (a != null) winners.add(a);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            List<BattleActor> losers = new ArrayList<>(battle.getActors());
            losers.removeAll(winners);
            battle.broadcastChatMessage(LocalizationUtilsKt.battleLang("win", ids == null ? "" : ids));
            battle.end();
            CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle, winners, losers));
            return Unit.INSTANCE;
        });
    }
}
