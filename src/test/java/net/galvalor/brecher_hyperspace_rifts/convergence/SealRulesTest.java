package net.galvalor.brecher_hyperspace_rifts.convergence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * The seal's rules on an operator's debug Weakened Legendary: no charged crystal and a running battle
 * refuse; with a catch cap of one the first seal closes the catch window at once; a seal battle won
 * without a catch ends the seal and removes the pinned Pokémon.
 */
class SealRulesTest {
    static final String USE = "useentity Alice brecher_hyperspace_rifts:weakened_legendary";

    @Test
    void refusalsCatchCapAndBattleEnd(@TempDir Path dir) throws IOException {
        Job12ConvergenceTest.config(dir, "{\"convergence_max_catches\": 1}");
        Start.Output out = Start.fabric(dir.resolve("world"),
            "join Alice", "op Alice", "party Alice add pikachu 50",
            "as Alice /brecherhyperspacerifts debug weakened mewtwo 2400", "/brecherhyperspacerifts weakened list",
            "hold Alice minecraft:stick", USE,
            "summon minecraft:overworld 3 64 3 cobblemon:pokemon magikarp 5", "battle Alice nearest",
            "hold Alice brecher_hyperspace_rifts:legendary_crystal", "as Alice /brecherhyperspacerifts debug crystal charge 100",
            USE, "win Alice p1", USE, "/brecherhyperspacerifts weakened list", "entities minecraft:overworld",
            "win Alice p1", "battles", "entities minecraft:overworld");

        assertTrue(out.after("/brecherhyperspacerifts weakened list").contains("catches=0/1 sealed=0 participants=1"), out.text());
        assertTrue(out.after(USE, 1).contains("[actionbar -> Alice] Your crystal is not charged enough."), out.text());
        assertTrue(out.after(USE, 2).contains("[actionbar -> Alice] You are already in a battle."), out.text());
        assertTrue(out.after(USE, 3).contains("[actionbar -> Alice] The seal begins!"), out.text());

        // The cap of one: the seal closes the window, the pinned Pokémon stays for its battle.
        assertTrue(out.after("/brecherhyperspacerifts weakened list", 2).contains("no live weakened records"), out.text());
        String during = out.after("entities minecraft:overworld");
        assertFalse(during.contains("weakened_legendary"), during);
        assertTrue(during.contains("pinned_seal_entity"), during);

        // Won without a catch: the battle ends and so does the seal.
        assertTrue(out.after("battles").contains("(no battles)"), out.text());
        assertFalse(out.after("entities minecraft:overworld", 2).contains("pinned_seal_entity"), out.text());
        assertTrue(Files.readString(dir.resolve("world/brecher_hyperspace_rifts/convergence_events.jsonl"))
            .contains("\"caught\":false,\"result\":\"battle-end\""));
    }
}
