// Stand-in for Minecraft's net.minecraft.resource.JsonDataLoader (intermediary class_4309): not the real game; only what the mod calls.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads every "data/&lt;ns&gt;/&lt;dataType&gt;/**.json" into a map from "ns:relative/path" (no
 * extension) to its JSON; unreadable files are logged and skipped.
 */
public abstract class class_4309 extends class_4080<Map<class_2960, JsonElement>> {
    private final Gson gson;
    private final String dataType;

    public class_4309(Gson gson, String dataType) {
        this.gson = gson;
        this.dataType = dataType;
    }

    @Override
    protected Map<class_2960, JsonElement> method_18789(class_3300 manager, class_3695 profiler) {
        Map<class_2960, JsonElement> out = new HashMap<>();
        String prefix = dataType + "/";
        for (Map.Entry<class_2960, class_3298> e : manager.method_14488(dataType, id -> id.method_12832().endsWith(".json")).entrySet()) {
            String path = e.getKey().method_12832();
            class_2960 id = class_2960.method_60655(e.getKey().method_12836(),
                    path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().method_43039()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                // A repeated id keeps the first file and only logs the error here; the game's
                // loader instead lets the later file replace the earlier one and does not catch
                // this exception.
                if (out.putIfAbsent(id, json) != null) {
                    throw new IllegalStateException("Duplicate data file ignored with ID " + id);
                }
            } catch (IOException | RuntimeException ex) {
                org.slf4j.LoggerFactory.getLogger(class_4309.class)
                        .error("Couldn't parse data file {} from {}: {}", id, e.getKey(), ex.toString());
            }
        }
        return out;
    }
}
