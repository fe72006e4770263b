package net.galvalor.brecher_hyperspace_rifts.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 11: two players in a one-stage incursion both challenge the bound boss through the mod's
 * challenge payload; Showdown's answers (fed as protocol lines) drain the shared pool, break its
 * shield and reach the sibling battle (health update, boost and weather with the fidelity flags on);
 * a cheer spends the budget and sends its bag-item input; the win ends both battles and the
 * post-victory lease tears the region down and sends both players home.
 */
class Job11RaidBattlesTest {
    static final String COMBAT = "/brecherhyperspacerifts debug combat";
    static final String RAID_WORLD = "entities brecher_hyperspace_rifts:raid_world";

    /** A raid damage (or heal) cue as the raid-boss condition reports it: a split line for side p2. */
    static String raidCue(String player, String id, int amount) {
        return "showdown " + player + " |split|p2\\n|-bhr_raid" + id + "|p2a: Boss|" + amount
            + "\\n|-bhr_raid" + id + "|p2a: Boss|" + amount;
    }

    /** The lines that found a two-player incursion of the tier and start its first stage. */
    static String[] incursion(String tier) {
        return new String[] {"join Alice", "op Alice", "join Bob", "tick 1",
            "party Alice add pikachu 50", "party Bob add magikarp 50",
            "/brecherhyperspacerifts rift spawn " + tier + " 10 64 10 force",
            "useblock Alice 10 64 10", "send Alice rift_join_confirm",
            "useentity Bob minecraft:interaction", "send Bob rift_join_confirm",
            "send Alice rift_lobby_start"};
    }

    static String[] concat(String[] a, String... b) {
        String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    void twoPlayersFightOneBossAndWin(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"),
            "{\"battle_fidelity_sync\": true, \"battle_fidelity_boosts\": true, \"battle_fidelity_weather\": true}");
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("stable"),
            "battle Alice nearest raid", "battle Bob nearest raid", COMBAT, "sent",
            raidCue("Alice", "damage", 60), "tick 20", COMBAT, "battlepackets Bob", raidCue("Bob", "heal", 20), "tick 20", COMBAT,
            "showdown Alice |-boost|p2a: Boss|atk|2", "showdown Alice |-weather|RainDance", "showdown Alice |-status|p2a: Boss|par",
            "tick 2", "battlestate Bob", "sent Bob",
            "hold Alice brecher_hyperspace_rifts:cheer_attack 2", "useitem Alice", "sent Alice", "packets Alice",
            raidCue("Alice", "damage", 500), "tick 20", COMBAT,
            "win Alice p1", "tick 2", "sent", "win Bob p1", "battles", "packets Bob", RAID_WORLD,
            "tick 6000", RAID_WORLD, "entities minecraft:overworld"));

        // Both challenges start a battle bound to the raid; each gets the raid-boss condition.
        assertTrue(out.after("battle Alice nearest raid").contains("battle started"), out.text());
        assertTrue(out.after("battle Bob nearest raid").contains("battle started"), out.text());
        Matcher full = Pattern.compile("pool (\\d+)/(\\d+) \\(100%\\)  shields 1/1").matcher(out.after(COMBAT));
        assertTrue(full.find(), out.text());
        int max = Integer.parseInt(full.group(2));
        assertEquals(2, count(out.after("sent"), "{ name: 'bhr_raidboss'"), out.text());
        // The stage's anomaly sends its field effect to each battle.
        assertEquals(2, count(out.after("sent"), "if(pk){battle.field."), out.text());

        // The damage cue drains the shared pool, and the sibling battle is told the new HP.
        String afterHit = out.after(COMBAT, 2);
        assertTrue(afterHit.contains("pool " + (max - 60) + "/" + max), afterHit);
        assertTrue(out.after("battlepackets Bob").contains("BattleHealthChange[p2a 0."), out.text());
        // A heal cue on the sibling battle raises the same pool.
        assertTrue(out.after(COMBAT, 3).contains("pool " + (max - 40) + "/" + max), out.text());

        // Boss boost and weather reach the sibling battle through the battlesync mixins.
        String sibling = out.after("battlestate Bob");
        assertTrue(sibling.contains("WEATHER=[raindance]") && sibling.contains("BOOST=[atk, atk]"), sibling);
        // A persistent status on the boss is set on the sibling's boss in Showdown.
        assertTrue(out.after("sent Bob").contains("var s='par';if(p)p.setStatus(s"), out.text());

        // The cheer spends one of three and sends its bag-item input.
        assertTrue(out.after("sent Alice").contains(">p1 useitem brecher_cheer_attack Alice"), out.text());
        assertTrue(out.after("packets Alice").contains("cheersRemaining=2, cheersMax=3"), out.text());

        // A big hit stops at the shield boundary and breaks the shield.
        String broken = out.after(COMBAT, 4);
        assertTrue(broken.contains("shields 0/1") && broken.contains("(50%)"), broken);

        // The win resolves the raid as a victory; the sibling battle is forced to a win and ends.
        assertTrue(out.after("win Alice p1").contains("outcome=VICTORY reason=battle-victory"), out.text());
        assertTrue(out.after("sent", 2).contains(">forcewin p1"), out.text());
        assertTrue(out.after("battles").contains("(no battles)"), out.text());
        String bob = out.after("packets Bob");
        assertTrue(bob.contains("RaidStatePacket[") && bob.contains("outcome=VICTORY"), bob);

        // The lease holds the region, then tears it down and sends both players home.
        String held = out.after(RAID_WORLD, 1);
        assertTrue(held.contains("name 'Alice'") && held.contains("name 'Bob'"), held);
        assertTrue(out.after(RAID_WORLD, 2).contains("(no entities)"), out.text());
        String home = out.after("entities minecraft:overworld");
        assertTrue(home.contains("name 'Alice'") && home.contains("name 'Bob'"), home);
    }

    @Test
    void onlyTheBossSidesEffectsReachTheSiblingBattleAndSwapsArriveSwapped(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"), "{\"battle_fidelity_sync\": true,"
            + " \"battle_fidelity_boosts\": true, \"battle_fidelity_weather\": true, \"battle_fidelity_field\": true,"
            + " \"battle_fidelity_side_conditions\": true}");
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("stable"),
            "battle Alice nearest raid", "battle Bob nearest raid",
            // Weather and terrain that Alice's Pokémon starts stay in her battle.
            "showdown Alice |-weather|Sandstorm|[from] ability: Sand Stream|[of] p1a: Pikachu",
            "showdown Alice |-fieldstart|move: Electric Terrain|[from] ability: Electric Surge|[of] p1a: Pikachu",
            // Spikes on the boss's side, then Court Change swaps the two sides.
            "showdown Alice |-sidestart|p2: Boss|move: Spikes", "showdown Alice |-swapsideconditions|",
            // Speed Swap hands the boss Pikachu's speed stage, and no other stat.
            "showdown Alice |-boost|p1a: Pikachu|spe|2", "showdown Alice |-boost|p1a: Pikachu|atk|1",
            "showdown Alice |-swapboost|p2a: Boss|p1a: Pikachu|spe|[from] move: Speed Swap",
            "tick 2", "battlestate Bob"));

        String sibling = out.after("battlestate Bob");
        assertTrue(sibling.contains("field {} side1 {HAZARD=[spikes]} side2 {}"), sibling);
        assertTrue(sibling.contains("contexts {BOOST=[spe]}"), sibling);
    }

    @Test
    void weatherAndTerrainThatAlicesPokemonStartedEndInHerBattleAlone(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"), "{\"battle_fidelity_sync\": true,"
            + " \"battle_fidelity_weather\": true, \"battle_fidelity_field\": true}");
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("stable"),
            "battle Alice nearest raid", "battle Bob nearest raid",
            // Each player's Pokémon starts its own sandstorm and terrain, and Alice's end first.
            "showdown Bob |-weather|Sandstorm|[from] ability: Sand Stream|[of] p1a: Magikarp",
            "showdown Bob |-fieldstart|move: Electric Terrain|[from] ability: Electric Surge|[of] p1a: Magikarp",
            "showdown Alice |-weather|Sandstorm|[from] ability: Sand Stream|[of] p1a: Pikachu",
            "showdown Alice |-fieldstart|move: Electric Terrain|[from] ability: Electric Surge|[of] p1a: Pikachu",
            "showdown Alice |-weather|none", "showdown Alice |-fieldend|move: Electric Terrain",
            "tick 2", "battlestate Bob"));

        String sibling = out.after("battlestate Bob");
        assertTrue(sibling.contains("field {WEATHER=[sandstorm], TERRAIN=[electricterrain]}"), sibling);
    }

    @Test
    void theFacetDraftedBetweenStagesIsSentToTheNextStageBattles(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"), concat(incursion("unstable"),
            "battle Alice nearest raid", "win Alice p1", "tick 300",
            "send Alice facet_vote facetId={facetOptionIds[0]}", "send Bob facet_vote facetId={facetOptionIds[0]}",
            "send Alice between_stage_vote voteChoiceId=PUSH", "send Bob between_stage_vote voteChoiceId=PUSH", "tick 400",
            "battle Alice nearest raid", "battle Bob nearest raid", "sent", "showdown Alice |turn|1", "showdown Bob |turn|1",
            "sent", COMBAT));

        assertTrue(out.text().contains("[S22b] Facet resolved: "), out.text());
        assertTrue(out.after("battle Bob nearest raid").contains("battle started"), out.text());
        // The facet's player condition goes to each battle at its first turn boundary.
        assertEquals(2, count(out.after("sent", 2), "{ name: 'bhr_playerfacet'"), out.text());
        assertTrue(out.after(COMBAT).contains("facets: [brecher_hyperspace_rifts:facet_"), out.text());
    }

    @Test
    void neoForgeRegistrarAndLogoutEventReachTheRaid(@TempDir Path dir) {
        Start.Output out = Start.neoforge(dir.resolve("world"), concat(incursion("stable"),
            "battle Alice nearest raid", "battle Bob nearest raid",
            raidCue("Alice", "damage", 60), "tick 20", COMBAT, "leave Bob", "tick 2", "battles", COMBAT));

        assertTrue(out.after("battle Bob nearest raid").contains("battle started"), out.text());
        Matcher hit = Pattern.compile("pool (\\d+)/(\\d+) \\(79%\\)").matcher(out.after(COMBAT, 1));
        assertTrue(hit.find(), out.text());
        // Bob's logout stops his battle and the boss is resized to the one player left.
        assertTrue(!out.after("battles").contains("faa5dca3") && out.after("battles").contains("10920508"), out.text());
        Matcher resized = Pattern.compile("pool (\\d+)/(\\d+) \\(79%\\)").matcher(out.after(COMBAT, 2));
        assertTrue(resized.find() && Integer.parseInt(resized.group(2)) < Integer.parseInt(hit.group(2)), out.text());
    }

    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
        return n;
    }
}
