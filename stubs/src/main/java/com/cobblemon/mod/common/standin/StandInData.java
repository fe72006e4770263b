// Stand-in helper for the Cobblemon stand-in (no counterpart in Cobblemon): reads the small data file
// stand-in-data/cobblemon_species.json (species, moves, abilities) from the class path, once.
package com.cobblemon.mod.common.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class StandInData {
    public static final String RESOURCE = "stand-in-data/cobblemon_species.json";
    private static JsonObject root;

    private StandInData() {}

    /** The parsed data file; read on first use. */
    public static synchronized JsonObject root() {
        if (root == null) {
            ClassLoader cl = StandInData.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(RESOURCE)) {
                if (in == null) throw new IllegalStateException("missing " + RESOURCE + " on the class path");
                root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
        }
        return root;
    }

    public static JsonArray array(String key) {
        JsonElement e = root().get(key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    public static JsonObject object(String key) {
        JsonElement e = root().get(key);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }
}
