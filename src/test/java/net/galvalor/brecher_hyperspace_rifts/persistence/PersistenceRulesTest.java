package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.nio.file.Path;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start-up reconcile after a crash: an incursion that was running when the process died (last
 * autosave mid-stage) is swept, its raid closed as interrupted, its rift gone, and its payout still
 * reaches the player, who logs in at home.
 */
class PersistenceRulesTest {
    private static final String B = "/brecherhyperspacerifts";

    @TempDir
    Path dir;

    @Test
    void anInterruptedIncursionIsSweptWithItsPayouts() {
        Path world = dir.resolve("world");
        Start.Output crashed = Start.fabric(world,
            "join Alice", "op Alice", "tick 1",
            "pos Alice minecraft:overworld 5 65 5",
            B + " rift spawn unstable 10 64 10 force",
            "useblock Alice 10 64 10",
            "send Alice rift_join_confirm",
            "send Alice rift_lobby_start",
            "tick 20",
            "save",
            "crash");
        assertTrue(crashed.text().contains("crashed"), crashed.text());

        Start.Output next = Start.fabric(world,
            B + " rift dump",
            B + " debug dump",
            "join Alice",
            "entities minecraft:overworld 5 65 5 1",
            "inv Alice");
        assertTrue(next.text().contains("reconcile: closing INTERRUPTED raid"), next.text());
        assertTrue(next.text().contains("priorState=STAGE_ACTIVE party=1 reason=CRASH_SWEEP"), next.text());
        assertTrue(next.after(B + " rift dump").contains("riftCount=0"), next.text());
        assertTrue(next.after(B + " debug dump").contains("activeRaids=0"), next.text());
        assertTrue(next.after("entities minecraft:overworld 5 65 5 1").contains("'Alice'"), next.text());
        assertTrue(next.after("inv Alice").contains("brecher_hyperspace_rifts:rift_dust"), next.text());
    }
}
