// Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ShowdownInterpreter: not the real mod; only what the mod calls.
// Host entry point: ShowdownInterpreter.interpret(battle, lines) feeds Showdown's protocol lines into a battle.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.BoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearAllBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.ClearNegativeBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.CureStatusInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.EndInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.FieldEndInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.FieldStartInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.InvertBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SetBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SideEndInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SideStartInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.StartInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.StatusInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwapBoostInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.SwapSideConditionsInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.WeatherInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.WinInstruction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function6;

/**
 * Turns Showdown protocol lines into instructions. Lines are looked up by their id: first the parsers
 * registered with register*InstructionParser (split parsers get the private and the public line of a
 * {@code |split|pN} block, or the same line twice outside one; update parsers get the line), then
 * Cobblemon's own instructions (-boost, -unboost, -setboost, -clearboost, -clearallboost,
 * -clearnegativeboost, -swapboost, -invertboost, -weather, -status, -curestatus, -start, -end,
 * -fieldstart, -fieldend, -sidestart, -sideend, -swapsideconditions, win) and {@code |turn|N}.
 */
public final class ShowdownInterpreter {
    private static final Map<String, Function6<PokemonBattle, BattleActor, InstructionSet, BattleMessage, BattleMessage,
            Iterator<BattleMessage>, InterpreterInstruction>> splitParsers = new LinkedHashMap<>();
    private static final Map<String, Function4<PokemonBattle, InstructionSet, BattleMessage,
            Iterator<BattleMessage>, InterpreterInstruction>> updateParsers = new LinkedHashMap<>();

    private ShowdownInterpreter() {}

    public static void registerSplitInstructionParser(String id, Function6<PokemonBattle, BattleActor, InstructionSet,
            BattleMessage, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction> parser) {
        splitParsers.put(id, parser);
    }

    public static void registerUpdateInstructionParser(String id, Function4<PokemonBattle, InstructionSet, BattleMessage,
            Iterator<BattleMessage>, InterpreterInstruction> parser) {
        updateParsers.put(id, parser);
    }

    /**
     * Interprets protocol lines (one per line of {@code rawLines}) for the battle, runs the resulting
     * instructions in order, then runs the battle dispatches that are ready (later ones run on battle ticks).
     * Returns the instructions made.
     */
    public static List<InterpreterInstruction> interpret(PokemonBattle battle, String rawLines) {
        List<BattleMessage> messages = new ArrayList<>();
        for (String line : rawLines.split("\\R")) if (!line.isBlank()) messages.add(new BattleMessage(line.trim()));
        InstructionSet set = new InstructionSet(battle);
        Iterator<BattleMessage> it = messages.iterator();
        while (it.hasNext()) {
            BattleMessage m = it.next();
            BattleMessage privateMessage = m;
            BattleMessage publicMessage = m;
            BattleActor actor = null;
            if (m.getId().equals("split")) {
                String actorId = m.argumentAt(0);
                if (!it.hasNext()) break;
                privateMessage = it.next();
                publicMessage = it.hasNext() ? it.next() : privateMessage;
                for (BattleActor a : battle.getActors()) if (a.getShowdownId().equals(actorId)) actor = a;
                m = publicMessage;
            } else if (m.battlePokemon(0, battle) != null) {
                actor = m.battlePokemon(0, battle).actor;
            }
            InterpreterInstruction instruction = instructionFor(battle, set, actor, m, privateMessage, publicMessage, it);
            if (instruction != null) set.getInstructions().add(instruction);
        }
        set.execute();
        battle.runReadyDispatches();
        return set.getInstructions();
    }

    private static InterpreterInstruction instructionFor(PokemonBattle battle, InstructionSet set, BattleActor actor,
            BattleMessage m, BattleMessage privateMessage, BattleMessage publicMessage, Iterator<BattleMessage> it) {
        String id = m.getId();
        var split = splitParsers.get(id);
        if (split != null) {
            if (actor == null && !battle.getActors().isEmpty()) actor = battle.getActors().get(0);
            return split.invoke(battle, actor, set, publicMessage, privateMessage, it);
        }
        var update = updateParsers.get(id);
        if (update != null) return update.invoke(battle, set, m, it);
        return switch (id) {
            case "-boost" -> new BoostInstruction(set, m, true);
            case "-unboost" -> new BoostInstruction(set, m, false);
            case "-setboost" -> new SetBoostInstruction(set, m);
            case "-clearboost" -> new ClearBoostInstruction(set, m);
            case "-clearallboost" -> new ClearAllBoostInstruction();
            case "-clearnegativeboost" -> new ClearNegativeBoostInstruction(set, m);
            case "-swapboost" -> new SwapBoostInstruction(set, m);
            case "-invertboost" -> new InvertBoostInstruction(set, m);
            case "-weather" -> new WeatherInstruction(set, m);
            case "-status" -> new StatusInstruction(set, m);
            case "-curestatus" -> new CureStatusInstruction(set, m);
            case "-start" -> new StartInstruction(set, m);
            case "-end" -> new EndInstruction(set, m);
            case "-fieldstart" -> new FieldStartInstruction(set, m);
            case "-fieldend" -> new FieldEndInstruction(set, m);
            case "-sidestart" -> new SideStartInstruction(set, m);
            case "-sideend" -> new SideEndInstruction(set, m);
            case "-swapsideconditions" -> new SwapSideConditionsInstruction();
            case "win" -> new WinInstruction(m);
            case "turn" -> b -> b.dispatchGo(() -> {
                try { b.turn(Integer.parseInt(m.argumentAt(0).trim())); } catch (RuntimeException ignored) { }
                return kotlin.Unit.INSTANCE;
            });
            // Any id not matched here, such as move, switch, damage or faint lines, gives null and
            // is dropped in this stub, whereas Cobblemon's own interpreter builds instructions for
            // those lines as well.
            default -> null;
        };
    }
}
