package net.galvalor.brecher_hyperspace_rifts.spawner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.RiftDump.Rift;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

/**
 * Job 6: the planner places PLANNED rifts in the annulus around spawn; they materialize as rift
 * blocks (block entity and portal marker) once a player brings their chunk in; a player walking up
 * to a new rift gets the onboarding message once; a SPAWNED rift expires to DECAYED and a used one
 * cools down and decays, leaving no block behind.
 */
class Job06AmbientSpawnerTest {
    private static final String DUMP = "/brecherhyperspacerifts rift dump";
    private static final String ONBOARD = "[actionbar -> Alice] A hyperspace rift has opened nearby.";

    @Test
    void ambientRiftsArePlannedMaterializedOnboardedAndExpire(@TempDir Path dir) {
        Path world = dir.resolve("world");
        // A ring 300-400 blocks out: beyond a player's view distance (160 blocks) at spawn.
        RiftDump.writeConfig(world, Map.of("spawn_tick_interval", 20, "rift_pool_size", 3,
                "spawn_exclusion_radius", 300, "spawn_radius_max", 400, "min_rift_separation", 32));

        List<Rift> planned = RiftDump.parse(Start.fabric(world, "join Alice", "tick 40", DUMP).after(DUMP));
        assertEquals(3, planned.size(), planned.toString());
        assertTrue(planned.stream().allMatch(r -> r.state().equals("planned")), planned.toString());

        // The rift of the lowest tier lives the shortest; it expires, the other one cools down.
        List<Rift> byTier = planned.stream()
                .sorted(Comparator.comparingInt(r -> RiftDump.TIERS.indexOf(r.tier()))).toList();
        Rift a = byTier.get(0);
        Rift b = byTier.get(1);

        Start.Output walk = Start.fabric(world, "join Alice",
                "pos Alice overworld " + (a.x() + 3) + " " + a.y() + " " + (a.z() + 3), "tick 80", "tick 81",
                "pos Alice overworld " + (b.x() + 3) + " " + b.y() + " " + (b.z() + 3), "tick 82", DUMP,
                "block overworld " + a.pos(), "entities overworld " + a.pos() + " 2");
        assertTrue(walk.after("tick 80").contains(ONBOARD), walk.toString());
        assertFalse(walk.after("tick 81").contains(ONBOARD), "onboarding repeated:\n" + walk);
        assertTrue(walk.after("tick 82").contains(ONBOARD), walk.toString());
        List<Rift> spawned = RiftDump.parse(walk.after(DUMP));
        Rift sa = find(spawned, a.id());
        Rift sb = find(spawned, b.id());
        assertEquals("spawned", sa.state());
        assertEquals("spawned", sb.state());
        assertTrue(sa.lifecycleExpiry() > 0, sa.toString());
        // The rift block with its block entity, and the portal marker entity over it.
        assertTrue(walk.after("block overworld " + a.pos()).contains("brecher_hyperspace_rifts:rift"), walk.toString());
        assertTrue(walk.after("block overworld " + a.pos()).contains("riftId:"), walk.toString());
        assertTrue(walk.after("entities overworld " + a.pos() + " 2").contains("minecraft:interaction"), walk.toString());

        String cooldown = "/brecherhyperspacerifts rift transition " + b.id() + " cooldown";
        long ticks = sa.lifecycleExpiry() + 25_000;
        Start.Output life = Start.fabric(world, "join Alice", "join Bob",
                "pos Alice overworld " + sa.pos(), "pos Bob overworld " + sb.pos(), "tick 1",
                "/brecherhyperspacerifts rift setactive " + b.id(), cooldown, DUMP,
                "tick " + ticks, DUMP, "block overworld " + sa.pos(),
                "block overworld " + sb.pos());
        assertTrue(life.after(cooldown).contains("state=cooldown"), life.toString());
        assertTrue(find(RiftDump.parse(life.after(DUMP)), b.id()).cooldownExpiry() > 0, life.toString());

        String after = life.after(DUMP, 2);
        assertFalse(after.contains(a.id()) || after.contains(b.id()), "rifts still recorded:\n" + life);
        assertTrue(life.after("block overworld " + sa.pos()).contains("minecraft:air"), life.toString());
        assertTrue(life.after("block overworld " + sb.pos()).contains("minecraft:air"), life.toString());
    }

    /** NeoForge: its server-tick event runs the same planner (default config: every 1200 ticks). */
    @Test
    void neoForgeStartPlansRifts(@TempDir Path dir) {
        Start.Output out = Start.neoforge(dir.resolve("world"), "join Alice", "tick 1199", DUMP, "tick 1", DUMP,
                "hold Alice brecher_hyperspace_rifts:resonator", "useitem Alice");
        assertTrue(out.after(DUMP).contains("riftCount=0"), out.toString());
        List<Rift> planned = RiftDump.parse(out.after(DUMP, 2));
        assertFalse(planned.isEmpty(), out.toString());
        assertTrue(planned.stream().allMatch(r -> r.state().equals("planned")
                && Math.hypot(r.x(), r.z()) >= 512 && Math.hypot(r.x(), r.z()) <= 6000), out.toString());
        assertTrue(out.after("useitem Alice").contains("[actionbar -> Alice] Pinned the "), out.toString());
    }

    private static Rift find(List<Rift> rifts, String id) {
        return rifts.stream().filter(r -> r.id().equals(id)).findFirst()
                .orElseThrow(() -> new AssertionError("no record " + id + " in " + rifts));
    }
}
