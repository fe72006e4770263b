/*
 * Starts the NeoForge side on a temporary world with an item registry query, a join, the status
 * command and twenty ticks, then checks the console text as the Fabric start test does, but
 * against NeoForge's own mixin config and config file.
 */
package net.galvalor.brecher_hyperspace_rifts.start;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/** Job 2: the NeoForge start constructs the @Mod class, registers the content and config, runs the lifecycle. */
class Job02NeoForgeStartTest {

    @Test
    void neoforgeStartRegistersContentAndConfigAndRunsTheLifecycle(@TempDir Path dir) {
        Start.Output out = Start.neoforge(dir.resolve("world"),
            "registry item brecher_hyperspace_rifts",
            "join Alice",
            "/brecherhyperspacerifts status",
            "tick 20");

        // The common mixin config is shared with the Fabric start; only the second,
        // loader-specific one differs.
        assertTrue(out.text().contains("[brecher_hyperspace_rifts.mixins.json, brecher_hyperspace_rifts.neoforge.mixins.json]"), out.text());
        // The same counts as the Fabric start, so both loaders must register identical content.
        assertTrue(out.text().contains("registered by brecher_hyperspace_rifts: 4 block, 4 block_entity_type, 1 creative_mode_tab, "
            + "7 data_component_type, 1 entity_type, 17 item, 1 menu, 1 recipe_serializer, 1 worldgen/chunk_generator"), out.text());
        assertTrue(out.after("registry item brecher_hyperspace_rifts").contains("brecher_hyperspace_rifts:crystal_pouch\n"), out.text());
        // Unlike the Fabric start's single JSON file, the config here is a common TOML file inside
        // a folder named after the mod.
        assertTrue(Files.exists(dir.resolve("config/brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml")));
        assertTrue(out.text().contains("Initializing Brecher's Hyperspace Rifts on NeoForge"), out.text());
        assertTrue(out.text().contains("[bhr] showdown parsers registered"), out.text());
        assertTrue(out.after("/brecherhyperspacerifts status").startsWith("features: anomaly=true"), out.text());
        // A player still online at stop: the stop saves and stops without an error.
        assertFalse(out.text().contains("error:"), out.text());
        assertTrue(out.text().endsWith("stopped\n"), out.text());
        assertTrue(Files.exists(dir.resolve("world/level.dat")), "stop saved the world");
    }
}
