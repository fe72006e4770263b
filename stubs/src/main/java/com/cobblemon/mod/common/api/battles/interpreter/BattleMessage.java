// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.interpreter.BattleMessage: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * One Showdown protocol line, e.g. {@code |-boost|p2a: Mewtwo|atk|1|[from] ability: Moxie}: id "-boost",
 * positional arguments ("p2a: Mewtwo", "atk", "1") and optional arguments ("from" -> "ability: Moxie").
 */
public class BattleMessage {
    private final String rawMessage;
    private final String id;
    private final List<String> arguments = new ArrayList<>();
    private final Map<String, String> optionalArguments = new LinkedHashMap<>();

    public BattleMessage(String rawMessage) {
        this.rawMessage = rawMessage;
        String body = rawMessage.startsWith("|") ? rawMessage.substring(1) : rawMessage;
        String[] parts = body.split("\\|", -1);
        this.id = parts[0];
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            if (p.startsWith("[")) {
                int close = p.indexOf(']');
                if (close > 0) {
                    optionalArguments.put(p.substring(1, close), p.substring(close + 1).trim());
                    continue;
                }
            }
            arguments.add(p);
        }
        // A trailing empty part (from a line ending in "|") is no argument.
        while (!arguments.isEmpty() && arguments.get(arguments.size() - 1).isEmpty()) arguments.remove(arguments.size() - 1);
    }

    public String getRawMessage() { return rawMessage; }
    public String getId() { return id; }

    /** Positional argument {@code index} (0-based, after the id), or null. */
    public String argumentAt(int index) {
        return index >= 0 && index < arguments.size() ? arguments.get(index) : null;
    }

    public boolean hasOptionalArgument(String name) {
        return optionalArguments.containsKey(name);
    }

    /** The effect named by positional argument {@code index}, or null. */
    public Effect effectAt(int index) {
        String arg = argumentAt(index);
        return arg == null || arg.isEmpty() ? null : new Effect(arg);
    }

    /** The battle Pokémon named by positional argument {@code index} ("p2a: Mewtwo"), or null. */
    public BattlePokemon battlePokemon(int index, PokemonBattle battle) {
        return pokemonFromPnx(argumentAt(index), battle);
    }

    /** The battle Pokémon named by an optional argument ("[of] p1a: Pikachu"), or null. */
    public BattlePokemon battlePokemonFromOptional(PokemonBattle battle, String name) {
        return pokemonFromPnx(optionalArguments.get(name), battle);
    }

    private static BattlePokemon pokemonFromPnx(String arg, PokemonBattle battle) {
        if (arg == null || battle == null) return null;
        String pnx = arg.contains(":") ? arg.substring(0, arg.indexOf(':')).trim() : arg.trim();
        Pair<com.cobblemon.mod.common.api.battles.model.actor.BattleActor, ActiveBattlePokemon> slot =
                battle.getActorAndActiveSlotFromPNX(pnx);
        return slot == null || slot.getSecond() == null ? null : slot.getSecond().getBattlePokemon();
    }

    @Override public String toString() { return rawMessage; }
}
