// Stand-in helper for the Cobblemon stand-in's instruction classes (no counterpart in Cobblemon): the
// small real effect each protocol line has on the battle's state.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BasicContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Status;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

/**
 * Applies the battle-state change that each protocol line makes. Stat stages live in a
 * BattlePokemon's statChanges map, kept within -6..+6, and a stage that reaches 0 is removed
 * rather than stored. Persistent status is set on the effected Pokémon, and contexts are added to
 * or removed from the context manager of a Pokémon, the battle or a side. The methods return early
 * with no change when the Pokémon, stat, effect or side they name can't be resolved. Side
 * conditions are typed from fixed id sets, while field conditions take their type from the last
 * word of the effect's raw data, or MISC.
 */
final class InstructionEffects {
    private static final Set<String> SCREENS = Set.of("reflect", "lightscreen", "auroraveil");
    private static final Set<String> HAZARDS = Set.of("spikes", "toxicspikes", "stealthrock", "stickyweb");

    private InstructionEffects() {}

    /** Adds stages to a stat, kept within -6..+6. */
    static void addStages(BattlePokemon p, String statKey, int delta) {
        Stat stat = Stats.Companion.getStat(statKey);
        if (p == null || stat == null) return;
        int v = Math.max(-6, Math.min(6, p.getStatChanges().getOrDefault(stat, 0) + delta));
        if (v == 0) p.getStatChanges().remove(stat); else p.getStatChanges().put(stat, v);
    }

    static void setBoost(PokemonBattle battle, BattleMessage m) {
        BattlePokemon p = m.battlePokemon(0, battle);
        Stat stat = Stats.Companion.getStat(m.argumentAt(1));
        if (p == null || stat == null) return;
        int v;
        try { v = Integer.parseInt(m.argumentAt(2).trim()); } catch (RuntimeException e) { return; }
        v = Math.max(-6, Math.min(6, v));
        if (v == 0) p.getStatChanges().remove(stat); else p.getStatChanges().put(stat, v);
    }

    /** Removes the stages whose value matches, and the matching BOOST/UNBOOST contexts. */
    static void clearBoosts(BattlePokemon p, IntPredicate which) {
        if (p == null) return;
        p.getStatChanges().values().removeIf(which::test);
        if (which.test(1)) p.getContextManager().clear(BattleContext.Type.BOOST);
        if (which.test(-1)) p.getContextManager().clear(BattleContext.Type.UNBOOST);
    }

    static void invertBoosts(BattlePokemon p) {
        if (p == null) return;
        p.getStatChanges().replaceAll((s, v) -> -v);
    }

    static void swapBoosts(PokemonBattle battle, BattleMessage m) {
        BattlePokemon a = m.battlePokemon(0, battle);
        BattlePokemon b = m.battlePokemon(1, battle);
        if (a == null || b == null) return;
        String list = m.argumentAt(2);
        Map<Stat, Integer> fromA = new HashMap<>(a.getStatChanges());
        Map<Stat, Integer> fromB = new HashMap<>(b.getStatChanges());
        for (Stat s : Stats.values()) {
            if (list != null && !list.isBlank() && !List.of(list.split(",\\s*")).contains(s.getShowdownId())) continue;
            a.getStatChanges().remove(s);
            b.getStatChanges().remove(s);
            if (fromB.containsKey(s)) a.getStatChanges().put(s, fromB.get(s));
            if (fromA.containsKey(s)) b.getStatChanges().put(s, fromA.get(s));
        }
    }

    static void weather(PokemonBattle battle, BattleMessage m) {
        if (m.hasOptionalArgument("upkeep")) return;
        Effect e = m.effectAt(0);
        if (e == null) return;
        battle.getContextManager().clear(BattleContext.Type.WEATHER);
        if (!e.getId().equals("none")) {
            battle.getContextManager().add(new BasicContext(e.getId(), battle.getTurn(), BattleContext.Type.WEATHER, m.battlePokemonFromOptional(battle, "of")));
        }
    }

    static void status(PokemonBattle battle, BattleMessage m, boolean apply) {
        BattlePokemon p = m.battlePokemon(0, battle);
        Status s = Statuses.getStatus(m.argumentAt(1));
        if (p == null || !(s instanceof PersistentStatus ps)) return;
        if (apply) {
            p.getEffectedPokemon().setStatus(new PersistentStatusContainer(ps));
        } else if (p.getEffectedPokemon().getStatus() != null && p.getEffectedPokemon().getStatus().getStatus() == ps) {
            p.getEffectedPokemon().setStatus(null);
        }
    }

    static void volatileEffect(PokemonBattle battle, BattleMessage m, boolean start) {
        BattlePokemon p = m.battlePokemon(0, battle);
        Effect e = m.effectAt(1);
        if (p == null || e == null) return;
        if (start) p.getContextManager().add(new BasicContext(e.getId(), battle.getTurn(), BattleContext.Type.VOLATILE, p));
        else p.getContextManager().remove(e.getId(), BattleContext.Type.VOLATILE);
    }

    /** Field conditions: the type is the raw data's last word ("Electric Terrain" -> TERRAIN), else MISC. */
    static void field(PokemonBattle battle, BattleMessage m, boolean start) {
        Effect e = m.effectAt(0);
        if (e == null) return;
        String raw = e.getRawData();
        String last = raw.substring(raw.lastIndexOf(' ') + 1).toUpperCase(Locale.ROOT);
        BattleContext.Type type;
        try { type = BattleContext.Type.valueOf(last); } catch (IllegalArgumentException ex) { type = BattleContext.Type.MISC; }
        if (start) battle.getContextManager().add(new BasicContext(e.getId(), battle.getTurn(), type, m.battlePokemonFromOptional(battle, "of")));
        else battle.getContextManager().remove(e.getId(), type);
    }

    /** Side conditions: "p1: Name" names the side of actor p1. */
    static void side(PokemonBattle battle, BattleMessage m, boolean start) {
        String sideArg = m.argumentAt(0);
        Effect e = m.effectAt(1);
        if (sideArg == null || e == null) return;
        String actorId = sideArg.contains(":") ? sideArg.substring(0, sideArg.indexOf(':')).trim() : sideArg.trim();
        BattleSide side = null;
        for (BattleSide s : new BattleSide[]{battle.getSide1(), battle.getSide2()}) {
            for (BattleActor a : s.getActors()) if (a.getShowdownId().equals(actorId)) side = s;
        }
        if (side == null) return;
        BattleContext.Type type = SCREENS.contains(e.getId()) ? BattleContext.Type.SCREEN
                : HAZARDS.contains(e.getId()) ? BattleContext.Type.HAZARD
                : e.getId().equals("tailwind") ? BattleContext.Type.TAILWIND : BattleContext.Type.MISC;
        ContextManager cm = side.getContextManager();
        if (start) cm.add(new BasicContext(e.getId(), battle.getTurn(), type, null));
        else cm.remove(e.getId(), type);
    }
}
