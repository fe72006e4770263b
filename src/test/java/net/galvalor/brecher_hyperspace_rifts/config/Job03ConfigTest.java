package net.galvalor.brecher_hyperspace_rifts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.galvalor.brecher_hyperspace_rifts.support.Start;

/** Job 3: the config files of both starts, as an operator writes and changes them. */
class Job03ConfigTest {
    private static final String STATUS = "/brecherhyperspacerifts status";
    private static final String DUMP = "/brecherhyperspacerifts rift dump";
    private static final String TOML = "config/brecher_hyperspace_rifts/brecher_hyperspace_rifts-common.toml";

    @Test
    void fabricJsonIsWrittenBackfilledCheckedAndRead(@TempDir Path dir) throws IOException {
        Path json = dir.resolve("config/brecher_hyperspace_rifts.json");
        Start.fabric(dir.resolve("world"));
        JsonObject written = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
        assertEquals(46, written.size());
        assertEquals(1200, written.get("spawn_tick_interval").getAsInt());

        // Missing keys are backfilled; a wrong type is warned about and its default used; the
        // other values are seen by the code that reads them (status, the spawner after 40 ticks).
        Files.writeString(json, "{\"anomaly_system\": \"no\", \"facet_system\": false, \"spawn_tick_interval\": 20}");
        Start.Output out = Start.fabric(dir.resolve("world"), STATUS, "tick 40", DUMP);
        assertTrue(out.text().contains("[CONFIG] key 'anomaly_system' expects a boolean but found a string; using its default"), out.text());
        assertTrue(out.after(STATUS).startsWith("features: anomaly=true facet=false "), out.text());
        assertTrue(out.after(DUMP).startsWith("[S11] riftCount=15\n"), out.text());
        JsonObject backfilled = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
        assertEquals(46, backfilled.size());
        assertEquals(20, backfilled.get("spawn_tick_interval").getAsInt());

        // The auto spawner switched off: no rift planned on the same interval.
        Files.writeString(json, Files.readString(json).replace("\"rift_auto_spawner\": true", "\"rift_auto_spawner\": false"));
        out = Start.fabric(dir.resolve("world2"), "tick 40", DUMP);
        assertTrue(out.after(DUMP).startsWith("[S11] riftCount=0\n"), out.text());

        // The release game-test property: the defaults win, the file stays as it is.
        String before = Files.readString(json);
        out = Start.run("fabric", dir.resolve("world3"), List.of("-Dbrecher_hyperspace_rifts.releaseGameTestDefaults=true"), STATUS);
        assertTrue(out.text().contains("[GAMETEST] using fresh-install release defaults"), out.text());
        assertTrue(out.after(STATUS).startsWith("features: anomaly=true facet=true "), out.text());
        assertEquals(before, Files.readString(json));
    }

    @Test
    void neoforgeTomlIsAppliedAtStartAndOnChange(@TempDir Path dir) throws IOException {
        // A legacy file is moved to the namespaced path, and its values are applied at start.
        Path legacy = dir.resolve("config/brecher_hyperspace_rifts-common.toml");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "[features]\nanomaly_system = false\n[spawner]\nspawn_tick_interval = 20\n");
        Start.Output out = Start.neoforge(dir.resolve("world"), STATUS, "tick 40", DUMP,
            // Changed while running: the start reads it again (Reloading), and the next /reload
            // looks for the newly configured balance profile, which no datapack has.
            "file write " + TOML + " [balance]\\nactive_balance_profile = \"brecher_hyperspace_rifts:missing\"\\n",
            "tick", "/reload");
        assertTrue(out.text().contains("[CONFIG] migrated brecher_hyperspace_rifts-common.toml to " + TOML.substring(7)), out.text());
        assertFalse(Files.exists(legacy));
        assertTrue(out.after(STATUS).startsWith("features: anomaly=false "), out.text());
        assertTrue(out.after(DUMP).startsWith("[S11] riftCount=15\n"), out.text());
        assertTrue(out.after("/reload").contains("configured balance profile brecher_hyperspace_rifts:missing was missing"), out.text());

        // Both files: the namespaced one is used and the legacy one left, with a warning.
        Files.writeString(legacy, "[features]\nanomaly_system = false\n");
        out = Start.neoforge(dir.resolve("world"), STATUS);
        assertTrue(out.text().contains("[CONFIG] both brecher_hyperspace_rifts-common.toml and " + TOML.substring(7) + " exist"), out.text());
        assertTrue(out.after(STATUS).startsWith("features: anomaly=true "), out.text());
        assertTrue(Files.exists(legacy));
    }
}
