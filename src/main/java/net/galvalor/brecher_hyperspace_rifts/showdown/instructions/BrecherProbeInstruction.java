/*
 * Reads a probe message whose third argument selects a layout, then writes one info log line built
 * from positional arguments. Unlike the other instructions it logs directly in invoke instead of
 * queueing work through battle dispatch, and it never changes battle state.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.config.CombatDiag;

import org.jetbrains.annotations.NotNull;

/**
 * Diagnostic probe ({@code |bhr_probe|<nonce>|<raid8>|<kind>|...}) that logs
 * values reported from inside the sim:
 * <ul>
 *   <li>{@code kind=mon}: per mon — side (player/boss), slot, active flag,
 *       species, boosts, bhr facet-boost marker, hp/maxhp, status, facet
 *       combat and ward-consumed values.</li>
 *   <li>{@code kind=field}: weather, pseudoweather ids and turn.</li>
 * </ul>
 */
public record BrecherProbeInstruction(BattleMessage message) implements InterpreterInstruction {

    @Override
    public void invoke(@NotNull PokemonBattle battle) {
        String nonce = message.argumentAt(0);
        String raid8 = message.argumentAt(1);
        String kind = message.argumentAt(2);
        // Nonce and kind are required; raid8 may be absent and is then logged as null.
        if (nonce == null || kind == null) {
            return;
        }
        String battle8 = CombatDiag.id8(battle.getBattleId());
        // Mon layout: arguments 3 to 13 in fixed order, and any absent argument is logged as null.
        if ("mon".equals(kind)) {
            String side = message.argumentAt(3);
            String slot = message.argumentAt(4);
            String active = message.argumentAt(5);
            String species = message.argumentAt(6);
            String boosts = message.argumentAt(7);
            String bhrfacetBoost = message.argumentAt(8);
            String hp = message.argumentAt(9);
            String maxhp = message.argumentAt(10);
            String status = message.argumentAt(11);
            String facetCombat = message.argumentAt(12);
            String wardConsumed = message.argumentAt(13);
            // Flags count as true only for the exact string "1", and boosts are wrapped in braces,
            // so "atk:1" logs as {atk:1} and an absent list as {null}.
            Constants.LOG.info("[bhr-probe/sim] nonce={} raid={} battle={} side={} slot={}"
                            + " active={} species={} boosts={} bhrfacetboost={} hp={}/{} status={}"
                            + " facetCombat={} wardConsumed={}",
                    nonce, raid8, battle8, sideName(side), slot,
                    "1".equals(active), species, "{" + boosts + "}",
                    "1".equals(bhrfacetBoost), hp, maxhp, status,
                    facetCombat, wardConsumed);
        } else if ("field".equals(kind)) {
            // Field layout uses arguments 3 to 5; any other kind logs nothing.
            String weather = message.argumentAt(3);
            String pseudo = message.argumentAt(4);
            String turn = message.argumentAt(5);
            Constants.LOG.info("[bhr-probe/sim] nonce={} raid={} battle={} FIELD weather={}"
                            + " pseudoweather=[{}] turn={}",
                    nonce, raid8, battle8, weather, pseudo, turn);
        }
    }

    /**
     * Maps side index "0" to player and "1" to boss; anything else is prefixed, so "2" gives side2
     * and null gives sidenull.
     */
    private static String sideName(String sideIdx) {
        if ("0".equals(sideIdx)) {
            return "player";
        }
        if ("1".equals(sideIdx)) {
            return "boss";
        }
        return "side" + sideIdx;
    }
}
