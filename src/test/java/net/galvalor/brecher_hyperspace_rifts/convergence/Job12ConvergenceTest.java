package net.galvalor.brecher_hyperspace_rifts.convergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 12: a charged, attuned Legendary Crystal used on the altar summons a Convergence (boss in the
 * raid world, portal at the altar, summoner teleported, attunement stripped, cooldown set); a second
 * player joins through the portal, a third is refused at the cap; the win leaves a Weakened Legendary
 * for the catch window; the cooling altar refuses until {@code altar reset}.
 */
class Job12ConvergenceTest {
    static final String ALTAR = "5 64 5";
    static final String LIST = "/brecherhyperspacerifts convergence list";
    static final String WEAKENED = "/brecherhyperspacerifts weakened list";

    /** The config of a start on dir/world. */
    static void config(Path dir, String json) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/brecher_hyperspace_rifts.json"), json);
    }

    /** The player (an operator) holds a Legendary Crystal, charged and attuned as given. */
    static List<String> crystal(String player, boolean charged, String attunement) {
        List<String> lines = new ArrayList<>(List.of("join " + player, "op " + player,
            "hold " + player + " brecher_hyperspace_rifts:legendary_crystal"));
        if (charged) lines.add("as " + player + " /brecherhyperspacerifts debug crystal charge 100");
        if (attunement != null) lines.add("as " + player + " /brecherhyperspacerifts debug crystal attune " + attunement);
        return lines;
    }

    @Test
    void summonJoinCapVictoryWeakenedAndCooldown(@TempDir Path dir) throws IOException {
        config(dir, "{\"convergence_max_participants\": 2, \"convergence_cooldown_ticks\": 100000,"
            + " \"convergence_weakened_window_ticks\": 400}");
        List<String> lines = new ArrayList<>(List.of("setblock minecraft:overworld " + ALTAR + " brecher_hyperspace_rifts:altar"));
        lines.addAll(crystal("Alice", true, "mewtwo"));
        lines.addAll(List.of("party Alice add pikachu 50", "useblock Alice " + ALTAR, "inv Alice",
            "block minecraft:overworld " + ALTAR, "entities minecraft:overworld 5.5 64 5.5 1",
            "entities brecher_hyperspace_rifts:raid_world"));
        lines.addAll(crystal("Bob", true, null));
        lines.addAll(List.of("party Bob add pikachu 50", "useentity Bob minecraft:interaction"));
        lines.addAll(crystal("Carol", true, null));
        lines.addAll(List.of("useblock Carol " + ALTAR, LIST,
            "battle Alice nearest raid", "battle Bob nearest raid", "win Alice p1", "win Bob p1", "tick 2",
            LIST, WEAKENED, "entities brecher_hyperspace_rifts:raid_world"));
        lines.addAll(crystal("Dave", true, "mewtwo"));
        lines.addAll(List.of("useblock Dave " + ALTAR, "tick 400", WEAKENED, "entities minecraft:overworld",
            "/brecherhyperspacerifts altar reset " + ALTAR, "useblock Dave " + ALTAR, LIST));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));

        // The summon: announced, boss spawned in the raid world with the summoner, portal at the altar.
        String summon = out.after("useblock Alice " + ALTAR);
        assertTrue(summon.contains("[broadcast] Alice has summoned mewtwo at a Convergence Altar!"), out.text());
        String alice = out.after("inv Alice");
        assertTrue(alice.contains("legendary_crystal [brecher_hyperspace_rifts:charge=100]") && !alice.contains("attunement"), alice);
        String altar = out.after("block minecraft:overworld " + ALTAR);
        assertTrue(altar.contains("activeRaidId:") && altar.contains("cooldownExpiry:100000L"), altar);
        assertTrue(out.after("entities minecraft:overworld 5.5 64 5.5 1").contains("minecraft:interaction at 5.50 64.00 5.50"), out.text());
        String arena = out.after("entities brecher_hyperspace_rifts:raid_world");
        assertTrue(arena.contains("pokemon cobblemon:mewtwo") && arena.contains("name 'Alice' tags [brecher_hyperspace_rifts:region_id="), arena);

        // Joining through the portal, and the cap refusing a third player.
        assertTrue(out.after("useentity Bob minecraft:interaction").contains("[actionbar -> Bob] You joined the convergence."), out.text());
        assertTrue(out.after("useblock Carol " + ALTAR).contains("[actionbar -> Carol] This raid is full."), out.text());
        assertTrue(out.after(LIST).contains("ACTIVE ") && out.after(LIST).contains("participants=2 admitted=2/2 rejected=1"), out.text());

        // Victory leaves a Weakened Legendary with both participants for the catch window.
        assertTrue(out.after(LIST, 2).contains("POST_VICTORY "), out.text());
        assertTrue(out.after(WEAKENED).contains("cobblemon:mewtwo") && out.after(WEAKENED).contains("participants=2"), out.text());
        assertTrue(out.after("entities brecher_hyperspace_rifts:raid_world", 2).contains("brecher_hyperspace_rifts:weakened_legendary"), out.text());

        // The altar cools down; the window closes and sends the players home; a reset lets Dave summon.
        assertTrue(out.after("useblock Dave " + ALTAR).contains("The altar is still recovering."), out.text());
        assertTrue(out.after(WEAKENED, 2).contains("no live weakened records"), out.text());
        String home = out.after("entities minecraft:overworld");
        assertTrue(home.contains("name 'Alice'") && home.contains("name 'Bob'"), home);
        assertTrue(out.after("/brecherhyperspacerifts altar reset " + ALTAR).contains("activeRaid cleared, cooldown cleared"), out.text());
        assertTrue(out.after("useblock Dave " + ALTAR, 2).contains("Dave has summoned mewtwo"), out.text());
        assertFalse(out.after(LIST, 3).contains("POST_VICTORY"), out.text());
    }
}
