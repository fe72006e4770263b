/*
 * Merges a loaded JSON config against a defaults document: keys missing from the loaded document
 * are added from the defaults, and a value of the wrong type produces one warning and takes the
 * default value.
 */
package net.galvalor.brecher_hyperspace_rifts;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Job 3's rules: a missing key is backfilled, a wrong type is warned and falls back to its default. */
class FabricConfigDocumentTest {

    @Test
    void backfillsMissingKeysAndWarnsOnWrongTypes() {
        JsonObject defaults = JsonParser.parseString("{\"rift_auto_spawner\":true,\"spawn_tick_interval\":1200}").getAsJsonObject();
        // A string where a boolean belongs, and no spawn_tick_interval at all.
        JsonObject loaded = JsonParser.parseString("{\"rift_auto_spawner\":\"no\"}").getAsJsonObject();
        List<String> warnings = new ArrayList<>();

        FabricConfigDocument.MergeResult result = FabricConfigDocument.validateAndBackfill(loaded, defaults, warnings::add);

        assertTrue(result.backfilled());
        // The -1 fallback would show through if the backfill had not supplied 1200.
        assertEquals(1200, FabricConfigDocument.numericValue(result.values(), "spawn_tick_interval", -1), 0);
        // The string "no" is not read as false; the value from the defaults is used.
        assertTrue(FabricConfigDocument.booleanValue(result.values(), "rift_auto_spawner", true));
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).contains("rift_auto_spawner"));
        assertFalse(loaded.has("spawn_tick_interval"), "the loaded document is left untouched");
    }
}
