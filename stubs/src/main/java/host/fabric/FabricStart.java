// Part of the stand-in host (not the real Fabric Loader): the Fabric start. It reads the mod's
// fabric.mod.json, adds its mixin configs, then hands over to FabricServerHost.
package host.fabric;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.StartOptions;
import host.launch.HostMixins;

/**
 * Run by {@code host.launch.Main fabric [worldDir] [options]} inside the host class loader. This
 * class touches no game class: every class a mixin targets loads after {@link HostMixins#finish()}.
 */
public final class FabricStart {
    private FabricStart() {
    }

    public static void main(String[] args) throws Exception {
        StartOptions options = StartOptions.parse(args);
        JsonObject metadata = readMetadata(FabricStart.class.getClassLoader());
        for (String config : strings(metadata, "mixins", "config")) {
            HostMixins.addConfiguration(config);
        }
        HostMixins.finish();
        FabricServerHost.run(metadata, options);
    }

    static JsonObject readMetadata(ClassLoader loader) throws IOException {
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("no fabric.mod.json on the class path");
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("id")) {
                throw new IllegalStateException("fabric.mod.json has no id");
            }
            return json;
        }
    }

    /** The entries of an array member; an entry is a string or an object whose {@code key} is the string. */
    static List<String> strings(JsonObject json, String member, String key) {
        List<String> out = new ArrayList<>();
        JsonElement el = json.get(member);
        if (el == null) {
            return out;
        }
        JsonArray array = el.getAsJsonArray();
        for (JsonElement e : array) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
        }
        return out;
    }

    /** The class names of one entry-point kind ({@code main}, {@code client}, {@code fabric-gametest}). */
    public static List<String> entrypoints(JsonObject metadata, String kind) {
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        return entrypoints == null ? List.of() : strings(entrypoints, kind, "value");
    }
}
