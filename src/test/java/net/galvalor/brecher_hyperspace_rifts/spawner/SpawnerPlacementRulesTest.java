package net.galvalor.brecher_hyperspace_rifts.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.RiftDump.Rift;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * The planner's rules, with no player online: nothing before the spawn interval; each interval
 * spends whole tokens of the rolling budget (a full burst first, then the refill); every rift lies in
 * the annulus and keeps the separation; only rifts in loaded chunks (the spawn chunks) materialize.
 */
class SpawnerPlacementRulesTest {
    private static final String DUMP = "/brecherhyperspacerifts rift dump";

    @Test
    void intervalBudgetAnnulusSeparationAndLoadedChunks(@TempDir Path dir) {
        Path world = dir.resolve("world");
        RiftDump.writeConfig(world, Map.of("spawn_tick_interval", 100, "rift_pool_size", 10, "max_burst", 3,
                "tokens_per_period", 2, "budget_period_ticks", 100, "spawn_exclusion_radius", 16,
                "spawn_radius_max", 64, "min_rift_separation", 20));
        Start.Output out = Start.fabric(world, "tick 99", DUMP, "tick 1", DUMP, "tick 100", DUMP);

        assertTrue(out.after(DUMP).contains("riftCount=0"), out.toString());
        assertEquals(3, RiftDump.parse(out.after(DUMP, 2)).size(), out.toString());
        List<Rift> rifts = RiftDump.parse(out.after(DUMP, 3));
        assertEquals(5, rifts.size(), out.toString());

        for (Rift r : rifts) {
            double d = Math.hypot(r.x(), r.z());
            assertTrue(d >= 16 && d <= 64, "outside the annulus: " + r);
            boolean spawnChunk = Math.abs(r.x() >> 4) <= 2 && Math.abs(r.z() >> 4) <= 2;
            assertEquals(spawnChunk ? "spawned" : "planned", r.state(), r.toString());
            for (Rift o : rifts) {
                assertTrue(o == r || Math.hypot(o.x() - r.x(), o.z() - r.z()) >= 20, "too close: " + r + " " + o);
            }
        }
    }
}
