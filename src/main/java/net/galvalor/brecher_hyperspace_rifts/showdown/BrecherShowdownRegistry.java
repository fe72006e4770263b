/*
 * Hooks Brecher's battle cues into Cobblemon's ShowdownInterpreter by mapping each message id to a
 * factory that builds the matching InterpreterInstruction. Split parsers receive the acting
 * BattleActor plus separate public and private messages, while update parsers receive a single
 * message. Each factory only wraps its inputs; the instruction's invoke does the real work.
 */
package net.galvalor.brecher_hyperspace_rifts.showdown;

import com.cobblemon.mod.common.battles.ShowdownInterpreter;

import net.galvalor.brecher_hyperspace_rifts.showdown.instructions.BrecherCheerInstruction;
import net.galvalor.brecher_hyperspace_rifts.showdown.instructions.BrecherProbeInstruction;
import net.galvalor.brecher_hyperspace_rifts.showdown.instructions.BrecherRaidDamageInstruction;
import net.galvalor.brecher_hyperspace_rifts.showdown.instructions.BrecherRaidHealInstruction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers Brecher's four {@link ShowdownInterpreter} parsers: the split pair
 * {@code -bhr_raiddamage}/{@code -bhr_raidheal} and the update pair
 * {@code bhr_cheer}/{@code bhr_probe}.
 */
public final class BrecherShowdownRegistry {
    private static final Logger LOG = LoggerFactory.getLogger("BrecherHyperspaceRifts/ShowdownRegistry");

    private BrecherShowdownRegistry() {
    }

    /**
     * Only messages interpreted after this call are mapped to these instructions, and the log line
     * at the end confirms all four ids.
     */
    public static void registerInstructions() {
        // Unlike the heal parser below, the damage parser also passes the raw instruction string
        // through.
        ShowdownInterpreter.registerSplitInstructionParser("-bhr_raiddamage",
                (battle, actor, instruction, publicMessage, privateMessage, messageIterator) ->
                        new BrecherRaidDamageInstruction(instruction, actor, publicMessage, privateMessage));
        ShowdownInterpreter.registerSplitInstructionParser("-bhr_raidheal",
                (battle, actor, instruction, publicMessage, privateMessage, messageIterator) ->
                        new BrecherRaidHealInstruction(actor, publicMessage, privateMessage));
        // Update parsers ignore the instruction string and keep only the parsed message, whose
        // arguments the instruction reads by index.
        ShowdownInterpreter.registerUpdateInstructionParser("bhr_cheer",
                (battle, instruction, message, messageIterator) ->
                        new BrecherCheerInstruction(message));
        ShowdownInterpreter.registerUpdateInstructionParser("bhr_probe",
                (battle, instruction, message, messageIterator) ->
                        new BrecherProbeInstruction(message));
        LOG.info("[bhr] showdown parsers registered (-bhr_raiddamage, -bhr_raidheal, bhr_cheer, bhr_probe)");
    }
}
