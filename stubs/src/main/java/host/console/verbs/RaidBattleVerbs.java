// Part of the stand-in host (not Fabric Loader or NeoForge/FML): console verbs for looking at what
// a battle sent out: `sent` prints the lines the mod (and the battle) wrote to Showdown, kept by the
// stand-in ShowdownService; `battlepackets` prints the sided battle updates a battle sent its players;
// `win` feeds Showdown's |win| line naming an actor; `battlestate` shows a battle's Pokémon and contexts.
package host.console.verbs;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.interpreter.ContextManager;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.battles.runner.ShowdownService;

import host.console.Console;
import host.console.Console.Failure;

import static host.console.verbs.PlayerVerbs.battle;

import kotlin.Pair;

public final class RaidBattleVerbs implements Console.Provider {
    /** Indexes (in the service's append-only record) of the Showdown lines already printed. */
    private final BitSet printed = new BitSet();

    @Override
    public void register(Console console) {
        console.register("sent", "sent [battleId|player]: prints (once) the lines written to Showdown, of every battle or of one",
            (c, a) -> {
                UUID only = a.isBlank() ? null : battleId(c, a.trim());
                List<ShowdownService.Sent> all = ShowdownService.Companion.getSent();
                int n = 0;
                for (int i = 0; i < all.size(); i++) {
                    ShowdownService.Sent s = all.get(i);
                    if (printed.get(i) || (only != null && !only.equals(s.battleId()))) continue;
                    printed.set(i);
                    String m = s.message();
                    c.println("  " + s.battleId() + " " + (m.length() > 200 ? m.substring(0, 200) + "..." : m));
                    n++;
                }
                c.println(n + " line(s) sent to Showdown");
            });
        console.register("battlepackets", "battlepackets <battleId|player>: prints and clears the battle updates the battle sent its players",
            (c, a) -> {
                PokemonBattle battle = battle(c, c.word(a, "battlepackets <battleId|player>"));
                int n = 0;
                for (Iterator<Pair<UUID, Object>> it = battle.getSentPackets().iterator(); it.hasNext(); ) {
                    Pair<UUID, Object> p = it.next();
                    c.println("  to " + p.getFirst() + ": " + p.getSecond());
                    it.remove();
                    n++;
                }
                c.println(n + " battle update(s)");
            });
        console.register("win", "win <battleId|player> <p1|p2...>: Showdown ends the battle: feeds |win|<uuid of that actor>",
            (c, a) -> {
                String[] p = a.trim().split("\\s+");
                if (p.length != 2) throw new Failure("usage: win <battleId|player> <p1|p2...>");
                PokemonBattle battle = battle(c, p[0]);
                BattleActor winner = null;
                for (BattleActor actor : battle.getActors()) if (actor.getShowdownId().equals(p[1])) winner = actor;
                if (winner == null) throw new Failure("no actor " + p[1] + " in battle " + battle.getBattleId());
                ShowdownInterpreter.interpret(battle, "|win|" + winner.getUuid());
                c.println("win " + p[1] + " (" + winner.getType() + " " + winner.getUuid() + ") fed to battle " + battle.getBattleId()
                    + (battle.getEnded() ? ", battle ended" : ""));
            });
        console.register("battlestate", "battlestate <battleId|player>: each active Pokémon's stat stages, status and contexts, and the battle's and each side's contexts",
            (c, a) -> {
                PokemonBattle battle = battle(c, c.word(a, "battlestate <battleId|player>"));
                c.println("battle " + battle.getBattleId() + " field " + contexts(battle.getContextManager())
                    + " side1 " + contexts(battle.getSide1().getContextManager()) + " side2 " + contexts(battle.getSide2().getContextManager()));
                for (BattleActor actor : battle.getActors()) {
                    for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                        BattlePokemon bp = active.getBattlePokemon();
                        if (bp == null) continue;
                        Pokemon mon = bp.getEffectedPokemon();
                        StringBuilder stages = new StringBuilder();
                        bp.getStatChanges().forEach((stat, v) -> stages.append(stages.length() == 0 ? "" : ",").append(stat.getShowdownId()).append(v > 0 ? "+" : "").append(v));
                        c.println("  " + active.getPNX() + " " + (mon.getSpecies() == null ? "?" : mon.getSpecies().getResourceIdentifier().method_12832())
                            + " hp " + mon.getCurrentHealth() + "/" + mon.getMaxHealth()
                            + " status " + (mon.getStatus() == null ? "none" : mon.getStatus().getStatus().getShowdownName())
                            + " stages {" + stages + "} contexts " + contexts(bp.getContextManager()));
                    }
                }
            });
    }

    private static String contexts(ContextManager cm) {
        StringBuilder sb = new StringBuilder("{");
        for (BattleContext.Type type : BattleContext.Type.values()) {
            java.util.Collection<BattleContext> list = cm.get(type);
            if (list == null) continue;
            if (sb.length() > 1) sb.append(", ");
            sb.append(type).append('=');
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (BattleContext ctx : list) ids.add(ctx.getId());
            sb.append(ids);
        }
        return sb.append('}').toString();
    }

    /** A battle id (running or not), or the running battle of a player. */
    private static UUID battleId(Console c, String ref) {
        try {
            return UUID.fromString(ref);
        } catch (IllegalArgumentException notUuid) {
            return battle(c, ref).getBattleId();
        }
    }

}
