/*
 * Tests the tier omen across two server sessions that share one world folder. In the first
 * session, riftsNearSpawn spawns rifts close to spawn and reads them back from the rift dump. In
 * the second, Alice uses the next tier's omen on one of those rifts, and the test reads her chat,
 * inventory, the dump and the block. Tiers are compared by their position in RiftDump.TIERS.
 */
package net.galvalor.brecher_hyperspace_rifts.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
 * Job 8: a tier omen used on a SPAWNED rift of the tier below raises the rift's tier (record, expiry,
 * block state and block entity), says so, and is used up.
 */
class Job08OmensTest {
    static final String DUMP = "/brecherhyperspacerifts rift dump";

    /** Small ring around spawn, so the rifts materialize in the spawn chunks at once. */
    static List<Rift> riftsNearSpawn(Path world) {
        // A short spawn interval and a ring of 16 to 64 blocks put the rifts in chunks loaded
        // around spawn, so 40 ticks are enough for them to become spawned.
        RiftDump.writeConfig(world, Map.of("spawn_tick_interval", 20, "rift_pool_size", 5,
                "spawn_exclusion_radius", 16, "spawn_radius_max", 64, "min_rift_separation", 8));
        List<Rift> rifts = RiftDump.parse(Start.fabric(world, "join Alice", "tick 40", DUMP).after(DUMP))
                .stream().filter(r -> r.state().equals("spawned")).toList();
        // At least two spawned rifts are required because the refusal tests act on a second one.
        assertTrue(rifts.size() >= 2, rifts.toString());
        return rifts;
    }

    @Test
    void omenRaisesTheTierOfASpawnedRift(@TempDir Path dir) {
        Path world = dir.resolve("world");
        Rift rift = riftsNearSpawn(world).get(0);
        // The matching omen is named after the tier just after the rift's own; for example, a rift
        // at index 0 takes the omen for index 1.
        int next = RiftDump.TIERS.indexOf(rift.tier()) + 1;
        String omen = "brecher_hyperspace_rifts:omen_" + RiftDump.TIERS.get(next);
        // Capitalizes the first letter for the chat text, so "stable" becomes "Stable".
        String name = Character.toUpperCase(RiftDump.TIERS.get(next).charAt(0)) + RiftDump.TIERS.get(next).substring(1);

        // Alice holds two omens, so a count of 1 afterwards shows that exactly one was used.
        Start.Output out = Start.fabric(world, "join Alice",
                "pos Alice overworld " + (rift.x() + 2) + " " + rift.y() + " " + rift.z(),
                "hold Alice " + omen + " 2", "useblock Alice " + rift.pos(), "inv Alice", DUMP,
                "block overworld " + rift.pos());
        assertTrue(out.after("useblock Alice " + rift.pos()).contains("The rift grows stronger: it is now " + name + "."), out.toString());
        assertTrue(out.after("inv Alice").contains("slot 0: 1 " + omen), out.toString());
        Rift raised = RiftDump.parse(out.after(DUMP)).stream().filter(r -> r.id().equals(rift.id())).findFirst()
                .orElseThrow(() -> new AssertionError(out.toString()));
        assertEquals(RiftDump.TIERS.get(next), raised.tier());
        assertEquals("spawned", raised.state());
        // Raising the tier must reset the lifecycle, so the expiry has to differ from the value
        // read before.
        assertNotEquals(rift.lifecycleExpiry(), raised.lifecycleExpiry());
        String block = out.after("block overworld " + rift.pos());
        // The block state stores the tier as its index, and the block entity stores it as a name.
        assertTrue(block.contains("tier=" + next + "]") && block.contains("tier:\"" + RiftDump.TIERS.get(next) + "\""), out.toString());
    }
}
