package net.galvalor.brecher_hyperspace_rifts.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.galvalor.brecher_hyperspace_rifts.support.RiftDump;
import net.galvalor.brecher_hyperspace_rifts.support.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 16 from the Fabric start: live state made with commands (a rift, a remnant, a weakened
 * legendary, a raid record, the spawner's planned rifts, a running incursion with its raid) is
 * saved on stop under world/data and read back by the next start on the same folder; the player
 * who was in the raid world comes back home, and the incursion's queued payout is delivered. Bob, who
 * left mid-stage, has his party restore queued when the run ends on stop; it is read back and
 * applied (cleared) when he logs in after the restart.
 */
class Job16PersistenceTest {
    private static final String B = "/brecherhyperspacerifts";
    private static final String STALE_RAID = "33333333-3333-3333-3333-333333333333";

    @TempDir
    Path dir;

    @Test
    void liveStateSurvivesARestart() throws IOException {
        Path world = dir.resolve("world");
        Start.Output first = Start.fabric(world,
            "join Alice", "op Alice", "tick 1",
            "pos Alice minecraft:overworld 30 65 30",
            "as Alice " + B + " rift spawn stable force",
            "as Alice " + B + " debug remnant \"cobblemon:mewtwo\" 99999",
            "as Alice " + B + " debug weakened \"cobblemon:mewtwo\" 99999",
            B + " debug record " + STALE_RAID + " 5 9",
            "pos Alice minecraft:overworld 5 65 5",
            B + " rift spawn unstable 10 64 10 force",
            "useblock Alice 10 64 10",
            "send Alice rift_join_confirm",
            "join Bob", "pos Bob minecraft:overworld 6 65 6",
            "useblock Bob 10 64 10",
            "send Bob rift_join_confirm",
            "send Alice rift_lobby_start",
            // Bob leaves mid-stage: the run ends on stop while he is offline, so his party restore is queued.
            "leave Bob",
            "tick 1300",
            B + " rift dump",
            B + " weakened list");
        Set<String> dataFiles;
        try (Stream<Path> files = Files.list(world.resolve("data"))) {
            dataFiles = files.map(p -> p.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
        }
        for (String kind : List.of("rifts", "raid", "remnant", "weakened", "incursions", "incursion_payouts", "spawner")) {
            assertTrue(dataFiles.contains("brecher_hyperspace_rifts_" + kind + ".dat"), kind + " not saved: " + dataFiles);
        }
        assertTrue(Files.isDirectory(world.resolve("playerdata")), "player data not saved");
        String bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)).toString();
        assertTrue(restoreQueue(world).contains(bob), "Bob's pending party restore is saved:\n" + first.text());

        Start.Output second = Start.fabric(world,
            B + " rift dump",
            B + " weakened list",
            B + " debug dump",
            "block minecraft:overworld 30 65 32",
            "join Alice",
            "entities minecraft:overworld 5 65 5 1",
            "inv Alice",
            "join Bob");

        List<RiftDump.Rift> before = RiftDump.parse(first.after(B + " rift dump"));
        List<RiftDump.Rift> after = RiftDump.parse(second.after(B + " rift dump"));
        RiftDump.Rift stable = before.stream().filter(r -> r.tier().equals("stable") && r.x() == 30 && r.z() == 30).findFirst().orElseThrow();
        assertTrue(after.contains(stable), "the spawned rift is read back:\n" + second.text());
        Set<String> planned = before.stream().filter(r -> r.state().equals("planned")).map(RiftDump.Rift::id).collect(Collectors.toSet());
        assertTrue(!planned.isEmpty() && after.stream().map(RiftDump.Rift::id).collect(Collectors.toSet()).containsAll(planned),
            "the spawner's planned rifts are read back:\n" + first.text() + second.text());
        String weakened = first.after(B + " weakened list");
        assertEquals(weakened.lines().findFirst().orElseThrow().split(" ")[0],
            second.after(B + " weakened list").lines().findFirst().orElseThrow().split(" ")[0], second.text());
        assertTrue(second.text().contains("reconcile: closing INTERRUPTED raid " + STALE_RAID), second.text());
        assertTrue(second.after(B + " debug dump").contains("activeRaids=0 epochHighWater=9"), second.text());
        assertTrue(second.after("block minecraft:overworld 30 65 32").contains("brecher_hyperspace_rifts:remnant")
            && second.after("block minecraft:overworld 30 65 32").contains("species:\"cobblemon:mewtwo\""), second.text());
        assertTrue(second.after("entities minecraft:overworld 5 65 5 1").contains("'Alice'"), "Alice comes back home:\n" + second.text());
        assertTrue(second.after("inv Alice").contains("brecher_hyperspace_rifts:rift_dust"), "the queued payout is delivered:\n" + second.text());
        // Read back and applied at Bob's login: the heal clears the entry, and the next save drops it.
        assertFalse(restoreQueue(world).contains(bob), "Bob's restore was read back and applied at login:\n" + second.text());
    }

    /** The saved party-restore queue (gzipped NBT) as text. */
    private static String restoreQueue(Path world) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(
                world.resolve("data/brecher_hyperspace_rifts_incursion_restore.dat")))) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
