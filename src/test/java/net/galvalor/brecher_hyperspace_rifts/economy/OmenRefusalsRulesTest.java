/*
 * Runs the omen's refusal cases against rifts from Job08OmensTest.riftsNearSpawn, and against a
 * far rift left to decay while its chunk is unloaded. Each case checks the chat reason and that
 * the held omen is still there. All sessions in a test reuse one world folder, so later sessions
 * act on the rift records saved by earlier ones.
 */
package net.galvalor.brecher_hyperspace_rifts.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The omen's refusals: wrong tier, incursion under way, cooling down, no rift record, decayed rift;
 * each says why and none uses the omen up.
 */
class OmenRefusalsRulesTest {
    private static final String DUMP = Job08OmensTest.DUMP;

    /**
     * Builds the id of the omen one tier above the rift's, which is the omen that matches it.
     */
    private static String omenFor(Rift rift) {
        return "brecher_hyperspace_rifts:omen_" + RiftDump.TIERS.get(RiftDump.TIERS.indexOf(rift.tier()) + 1);
    }

    @Test
    void refusalsOnWrongTierActiveCoolingAndUnrecordedRifts(@TempDir Path dir) {
        Path world = dir.resolve("world");
        List<Rift> rifts = Job08OmensTest.riftsNearSpawn(world);
        Rift r1 = rifts.get(0);
        Rift r2 = rifts.get(1);
        // A tier omen (stable..chaotic) whose source tier is not r1's.
        String wrong = "brecher_hyperspace_rifts:omen_"
                + RiftDump.TIERS.get(RiftDump.TIERS.indexOf(r1.tier()) + 1 == 1 ? 2 : 1);
        String right2 = omenFor(r2);
        String use1 = "useblock Alice " + r1.pos();
        String use2 = "useblock Alice " + r2.pos();

        // r1 gets the mismatched omen. r2 is forced active and then into cooldown by debug
        // commands, and its matching omen is tried each time: first on the block, then through the
        // interaction entity from one block away. The rift block set at 2 64 2 has no record
        // behind it.
        Start.Output out = Start.fabric(world, "join Alice", "hold Alice " + wrong + " 1", use1,
                "/brecherhyperspacerifts rift setactive " + r2.id(), "hold Alice " + right2 + " 1", use2,
                "/brecherhyperspacerifts rift transition " + r2.id() + " cooldown", "useblock Alice " + r2.pos() + " up",
                "pos Alice overworld " + (r2.x() + 1) + " " + r2.y() + " " + r2.z(),
                "useentity Alice minecraft:interaction",
                "setblock overworld 2 64 2 brecher_hyperspace_rifts:rift", "useblock Alice 2 64 2", "inv Alice");
        assertTrue(out.after(use1).contains("This omen does not match the rift's tier."), out.toString());
        assertTrue(out.after(use2).contains("An incursion is already under way in this rift."), out.toString());
        assertTrue(out.after("useblock Alice " + r2.pos() + " up").contains("This rift is cooling down."), out.toString());
        // The same refusal through the rift's portal marker.
        assertTrue(out.after("useentity Alice minecraft:interaction").contains("This rift is cooling down."), out.toString());
        assertTrue(out.after("useblock Alice 2 64 2").contains("There is no rift here."), out.toString());
        // Only the last omen held is counted; a count of 1 shows the refused uses left it in
        // place.
        assertTrue(out.after("inv Alice").contains("slot 0: 1 " + right2), "omen used up:\n" + out);
    }

    @Test
    void refusalOnARiftThatDecayedWhileItsChunkWasAway(@TempDir Path dir) {
        Path world = dir.resolve("world");
        // Rifts are placed 300 to 400 blocks out, so they are planned but their chunks stay
        // unloaded while Alice is near spawn.
        RiftDump.writeConfig(world, Map.of("spawn_tick_interval", 20, "rift_pool_size", 3,
                "spawn_exclusion_radius", 300, "spawn_radius_max", 400, "min_rift_separation", 32));
        // Takes the rift whose tier comes first in TIERS.
        Rift planned = RiftDump.parse(Start.fabric(world, "join Alice", "tick 40", DUMP).after(DUMP)).stream()
                .min(Comparator.comparingInt(r -> RiftDump.TIERS.indexOf(r.tier())))
                .orElseThrow();
        // Alice brings the rift's chunk in (it materializes), then leaves it for its whole lifetime:
        // it expires while unloaded and its record is kept as DECAYED. Back there, before the next
        // tick reconciles the block, the omen is refused.
        Start.Output walk = Start.fabric(world, "join Alice", "pos Alice overworld " + planned.pos(), "tick 40", DUMP);
        // The rift should read as spawned only once Alice has stood at its position and its chunk
        // has loaded.
        Rift rift = RiftDump.parse(walk.after(DUMP)).stream().filter(r -> r.id().equals(planned.id())).findFirst()
                .orElseThrow(() -> new AssertionError(walk.toString()));
        assertEquals("spawned", rift.state(), walk.toString());

        String use = "useblock Alice " + rift.pos();
        // Alice waits at the origin, far from the rift, for 20 ticks past its expiry value, so the
        // rift lapses while its chunk is unloaded. The dump is taken before she walks back.
        Start.Output out = Start.fabric(world, "join Alice", "pos Alice overworld 0 64 0",
                "tick " + (rift.lifecycleExpiry() + 20), DUMP, "pos Alice overworld " + rift.pos(),
                "hold Alice " + omenFor(rift) + " 1", use, "inv Alice");
        assertTrue(out.after(DUMP).contains(rift.id() + " state=decayed"), out.toString());
        assertTrue(out.after(use).contains("This rift has decayed."), out.toString());
        // The omen count is unchanged after the refusal.
        assertTrue(out.after("inv Alice").contains("slot 0: 1 " + omenFor(rift)), out.toString());
    }
}
