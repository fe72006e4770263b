/*
 * Boots a Fabric server on a temporary world folder, runs a fixed script of registry queries, a
 * player join and the status command, then checks the captured console text. Assertions read
 * either the whole run through text() or, through after, only what follows one script line, so
 * each registry answer is checked on its own.
 */
package net.galvalor.brecher_hyperspace_rifts.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/** Job 1: the Fabric start registers the content, applies the mixins, runs the lifecycle and stops saving. */
class Job01FabricStartTest {

    @Test
    void fabricStartRegistersContentAndRunsTheLifecycle(@TempDir Path dir) {
        Start.Output out = Start.fabric(dir.resolve("world"),
            "registry block brecher_hyperspace_rifts",
            "registry item brecher_hyperspace_rifts",
            "registry block_entity_type brecher_hyperspace_rifts",
            "registry worldgen/chunk_generator brecher_hyperspace_rifts",
            "join Alice",
            "/brecherhyperspacerifts status");

        assertTrue(out.text().contains("mixins applied: "), out.text());
        assertTrue(out.text().contains("[brecher_hyperspace_rifts.mixins.json, brecher_hyperspace_rifts.fabric.mixins.json]"), out.text());
        // These per-type counts must match what the mod registers; adding an item also means
        // raising the 17 here and the entry count checked on the item registry below.
        assertTrue(out.text().contains("registered by brecher_hyperspace_rifts: 4 block, 4 block_entity_type, 1 creative_mode_tab, "
            + "7 data_component_type, 1 entity_type, 17 item, 1 menu, 1 recipe_serializer, 1 worldgen/chunk_generator"), out.text());
        // Compared whole, so the four blocks must appear in exactly this order, followed by the
        // count line; a new or reordered block registration fails here.
        assertEquals("brecher_hyperspace_rifts:rift\nbrecher_hyperspace_rifts:remnant\nbrecher_hyperspace_rifts:altar\n"
            + "brecher_hyperspace_rifts:rift_exit\n4 entries\n", out.after("registry block brecher_hyperspace_rifts"));
        assertTrue(out.after("registry item brecher_hyperspace_rifts").endsWith("17 entries\n"));
        assertTrue(out.after("registry block_entity_type brecher_hyperspace_rifts").contains("brecher_hyperspace_rifts:rift_exit"));
        assertTrue(out.after("registry worldgen/chunk_generator brecher_hyperspace_rifts").startsWith("brecher_hyperspace_rifts:void\n"));
        // CommonInit ran at server start: Showdown parsers registered, runtime context answering status.
        assertTrue(out.text().contains("[bhr] showdown parsers registered"), out.text());
        assertTrue(out.after("/brecherhyperspacerifts status").startsWith("features: anomaly=true"), out.text());
        // The config file lands in a config folder beside the world folder, not inside it.
        assertTrue(Files.exists(dir.resolve("config/brecher_hyperspace_rifts.json")));
        assertFalse(out.text().contains("error:"), out.text());
        // The stop message must be the last output, so nothing may be printed after shutdown.
        assertTrue(out.text().endsWith("stopped\n"), out.text());
        assertTrue(Files.exists(dir.resolve("world/level.dat")), "stop saved the world");
    }
}
