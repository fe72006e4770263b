/*
 * Turns a cheer cue from the sim into a diagnostic log entry and a chat broadcast to the battle,
 * queued through dispatchGo so it runs in the battle's dispatch order.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import kotlin.Unit;

import net.minecraft.class_2561;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the {@code |bhr_cheer|<type>|<caster>|} cue: logs the in-sim resolve
 * and broadcasts the translated cheer-cast message for the given type.
 */
public record BrecherCheerInstruction(BattleMessage message) implements InterpreterInstruction {

    @Override
    public void invoke(@NotNull PokemonBattle battle) {
        battle.dispatchGo(() -> {
            String cheerType = message.argumentAt(0);
            String casterName = message.argumentAt(1);
            // Both arguments are required; if either is missing, nothing is logged or broadcast,
            // but the queued step still completes.
            if (cheerType != null && casterName != null) {
                CombatDiag.log("cheer", "in-sim resolve: battle={} type={} caster={}" +
                                " (bag-item JS ran -> player-side effect applied)",
                        CombatDiag.id8(battle.getBattleId()), cheerType, casterName);
                // The message key is the fixed prefix plus the cheer type, so type "x" gives
                // brecher_hyperspace_rifts.cheer.cast.x, with the caster name as its one argument.
                battle.broadcastChatMessage(class_2561.method_43469(
                        "brecher_hyperspace_rifts.cheer.cast." + cheerType, new Object[]{casterName}));
            }
            return Unit.INSTANCE;
        });
    }
}
