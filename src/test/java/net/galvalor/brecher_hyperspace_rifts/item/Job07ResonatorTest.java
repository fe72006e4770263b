package net.galvalor.brecher_hyperspace_rifts.item;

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
 * Job 7: a held Resonator tracks the nearest rift every 20 ticks; use pins it (tier, bearing and
 * distance in the message) and the pin holds through the scans; use again releases it; sneak-use
 * cycles the filter, and a filter nothing passes finds nothing. The tooltip shows filter and target.
 */
class Job07ResonatorTest {
    private static final String DUMP = "/brecherhyperspacerifts rift dump";

    @Test
    void resonatorTracksPinsReleasesAndFilters(@TempDir Path dir) {
        Path world = dir.resolve("world");
        RiftDump.writeConfig(world, Map.of("spawn_tick_interval", 20, "rift_pool_size", 5,
                "spawn_exclusion_radius", 16, "spawn_radius_max", 64, "min_rift_separation", 8));
        Start.Output out = Start.fabric(world, "join Alice", "pos Alice overworld 0 64 0", "tick 40", DUMP,
                "hold Alice brecher_hyperspace_rifts:resonator", "tooltip Alice", "tick 20", "inv Alice",
                "tooltip Alice", "useitem Alice", "tick 21", "inv Alice", "tooltip Alice", "useitem Alice",
                "sneak Alice on", "useitem Alice", "useitem Alice", "useitem Alice", "useitem Alice",
                "sneak Alice off", "useitem Alice", "tooltip Alice");

        Rift nearest = RiftDump.parse(out.after(DUMP)).stream()
                .min(Comparator.<Rift>comparingLong(r -> (long) r.x() * r.x() + (long) r.z() * r.z())
                        .thenComparingLong(Rift::lifecycleExpiry).thenComparing(Rift::id))
                .orElseThrow(() -> new AssertionError(out.toString()));
        String tier = Character.toUpperCase(nearest.tier().charAt(0)) + nearest.tier().substring(1);

        assertFalse(out.after("tooltip Alice").contains("Tracking"), out.toString());
        assertTrue(out.after("tooltip Alice").contains("Filter: Any tier"), out.toString());
        // Auto-track after the 20-tick scan: an unpinned target, named in the tooltip.
        assertTrue(out.after("inv Alice").contains("riftId=" + nearest.id() + ", pinned=false"), out.toString());
        assertTrue(out.after("tooltip Alice", 2).contains("Tracking: " + tier + " rift"), out.toString());

        String pin = "Pinned the " + tier + " rift: " + bearing(nearest.x(), nearest.z()) + ", "
                + (long) Math.sqrt((double) nearest.x() * nearest.x() + (double) nearest.z() * nearest.z())
                + " blocks away.";
        assertTrue(out.after("useitem Alice").contains(pin), "expected " + pin + "\n" + out);
        assertTrue(out.after("inv Alice", 2).contains("pinned=true"), out.toString());
        assertTrue(out.after("tooltip Alice", 3).contains("Pinned: " + tier + " rift"), out.toString());
        assertTrue(out.after("useitem Alice", 2).contains("Released the pinned rift."), out.toString());

        List<String> filters = List.of("Stable or higher", "Unstable or higher", "Volatile or higher", "Chaotic only");
        for (int i = 0; i < filters.size(); i++) {
            assertTrue(out.after("useitem Alice", 3 + i).contains("Filter: " + filters.get(i)), out.toString());
        }
        // The planner never draws a Chaotic rift, so nothing passes the last filter.
        assertTrue(out.after("useitem Alice", 7)
                .contains("No rift matching \"Chaotic only\" resonates nearby."), out.toString());
        String tip = out.after("tooltip Alice", 4);
        assertTrue(tip.contains("Filter: Chaotic only") && !tip.contains("Tracking:") && !tip.contains("Pinned:"), out.toString());
    }

    /** The 8-way compass bearing from the origin (north is -z). */
    private static String bearing(int dx, int dz) {
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0) angle += 360.0;
        return List.of("N", "NE", "E", "SE", "S", "SW", "W", "NW").get((int) Math.floor((angle + 22.5) / 45.0) % 8);
    }
}
