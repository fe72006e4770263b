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
 * Job 13: after a won Convergence, a participant uses a charged Legendary Crystal on the Weakened
 * Legendary: the seal pins a Pokémon and starts a battle against it, counts the catch and leaves a
 * depleted crystal; another player's poké ball is cancelled, the owner's catches it and the battle's
 * end closes the seal; a second seal ends when its owner logs out.
 */
class Job13SealTest {
    static final String WEAKENED = "brecher_hyperspace_rifts:weakened_legendary";
    static final String RAID_WORLD = "entities brecher_hyperspace_rifts:raid_world";

    @Test
    void sealPinsBattlesCatchesAndCleansUp(@TempDir Path dir) throws IOException {
        List<String> lines = new ArrayList<>(List.of("setblock minecraft:overworld 5 64 5 brecher_hyperspace_rifts:altar"));
        lines.addAll(Job12ConvergenceTest.crystal("Alice", true, "mewtwo"));
        lines.addAll(List.of("party Alice add pikachu 50", "useblock Alice 5 64 5"));
        lines.addAll(Job12ConvergenceTest.crystal("Bob", true, null));
        lines.addAll(List.of("party Bob add pikachu 50", "useentity Bob minecraft:interaction",
            "battle Alice nearest raid", "battle Bob nearest raid", "win Alice p1", "win Bob p1", "tick 2"));
        lines.addAll(Job12ConvergenceTest.crystal("Carol", true, null));
        lines.addAll(List.of("pos Carol brecher_hyperspace_rifts:raid_world 1.5 65 1.5", "useentity Carol " + WEAKENED,
            // Alice's crystal lost its attunement to the summon; attuned again it leaves a depleted crystal.
            "as Alice /brecherhyperspacerifts debug crystal attune mewtwo", "useentity Alice " + WEAKENED,
            "inv Alice", "battles", RAID_WORLD, "/brecherhyperspacerifts weakened list",
            "throwball Bob cobblemon:pokemon", "throwball Alice cobblemon:pokemon",
            "battles", "party Alice", RAID_WORLD,
            "hold Alice brecher_hyperspace_rifts:legendary_crystal", "as Alice /brecherhyperspacerifts debug crystal charge 100",
            "useentity Alice " + WEAKENED,
            "useentity Bob " + WEAKENED, "battles", "leave Bob", "battles", RAID_WORLD));
        Start.Output out = Start.fabric(dir.resolve("world"), lines.toArray(String[]::new));

        assertTrue(out.after("useentity Carol " + WEAKENED).contains("You did not take part in this convergence."), out.text());

        // The seal: a depleted crystal left in hand, a pinned Pokémon in battle with the sealer.
        assertTrue(out.after("useentity Alice " + WEAKENED).contains("[actionbar -> Alice] The seal begins!"), out.text());
        assertTrue(out.after("inv Alice").contains("slot 0: 1 brecher_hyperspace_rifts:depleted_crystal [brecher_hyperspace_rifts:attunement=cobblemon:mewtwo]"), out.text());
        assertTrue(out.after("battles").contains("p2 WILD") && out.after("battles").contains("p2a=mewtwo"), out.text());
        assertTrue(out.after(RAID_WORLD).contains("tags [brecher_hyperspace_rifts:pinned_seal_entity]"), out.text());
        assertTrue(out.after("/brecherhyperspacerifts weakened list").contains("catches=1/∞ sealed=1 participants=2"), out.text());

        // Only the owner's ball counts; the catch ends the battle and the seal.
        assertTrue(out.after("throwball Bob cobblemon:pokemon").contains("not caught: cobblemon:mewtwo"), out.text());
        assertTrue(out.after("throwball Alice cobblemon:pokemon").contains("caught cobblemon:mewtwo"), out.text());
        assertTrue(out.after("battles", 2).contains("(no battles)"), out.text());
        assertTrue(out.after("party Alice").contains("slot 1: cobblemon:mewtwo"), out.text());
        assertFalse(out.after(RAID_WORLD, 2).contains("pinned_seal_entity"), out.text());

        // One seal per player; Bob's seal ends with his logout.
        assertTrue(out.after("useentity Alice " + WEAKENED, 2).contains("This legendary has already been sealed."), out.text());
        assertTrue(out.after("useentity Bob " + WEAKENED).contains("The seal begins!"), out.text());
        assertTrue(out.after("battles", 3).contains("p1 PLAYER"), out.text());
        assertTrue(out.after("battles", 4).contains("(no battles)"), out.text());
        assertFalse(out.after(RAID_WORLD, 3).contains("pinned_seal_entity"), out.text());

        String telemetry = Files.readString(dir.resolve("world/brecher_hyperspace_rifts/convergence_events.jsonl"));
        assertTrue(telemetry.contains("\"caught\":true,\"result\":\"battle-end\""), telemetry);
        assertTrue(telemetry.contains("\"caught\":false,\"result\":\"logout\""), telemetry);
    }
}
