// Part of the stand-in host (not Fabric Loader or NeoForge/FML): the datapack and the worlds both
// starts give the server, as a game's world loading does.
package host;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_1992;
import net.minecraft.class_2246;
import net.minecraft.class_2370;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class HostWorlds {
    private static final class_2960 OVERWORLD_TYPE = class_2960.method_60656("overworld");
    private static final class_5321<class_1959> PLAINS =
        class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("plains"));
    /** The flat overworld: stone up to this height, air above. */
    private static final int OVERWORLD_SURFACE_Y = 64;

    /** Each class-path jar's root, opened once (a /reload reads the datapack again). */
    private static final Map<Path, Path> JAR_ROOTS = new java.util.concurrent.ConcurrentHashMap<>();

    private HostWorlds() {
    }

    /**
     * The server datapack: every class-path folder or jar holding a {@code data/} folder (the mod's
     * resources, the stand-ins' own data), later class-path entries with lower priority; then, as
     * in the game, each pack folder under {@code <worldDir>/datapacks/} (holding its own
     * {@code data/}), in name order, above the built-in ones.
     */
    public static class_3300 datapack(ClassLoader loader, Path worldDir) throws IOException {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("data"))) {
            if ("jar".equals(url.getProtocol())) {
                // A packaged class-path entry (e.g. the stand-ins' jar in a Maven build): its root.
                String spec = url.getPath();
                Path jar = Path.of(java.net.URI.create(spec.substring(0, spec.indexOf("!/"))));
                Path root = JAR_ROOTS.get(jar);
                if (root == null) {
                    root = java.nio.file.FileSystems.newFileSystem(jar).getPath("/");
                    JAR_ROOTS.put(jar, root);
                }
                if (!roots.contains(root)) {
                    roots.add(root);
                }
                continue;
            }
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            try {
                Path root = Path.of(url.toURI()).getParent();
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        Collections.reverse(roots);
        Path worldPacks = worldDir.resolve("datapacks");
        if (Files.isDirectory(worldPacks)) {
            try (Stream<Path> packs = Files.list(worldPacks)) {
                roots.addAll(packs.filter(pack -> Files.isDirectory(pack.resolve("data"))).sorted().toList());
            }
        }
        return new class_3300.Packs(class_3264.field_14190, roots);
    }

    /**
     * The data-driven registries the worlds need: biomes (plains for the overworld, the void) and
     * dimension types (the overworld's, and each {@code data/<ns>/dimension_type/<name>.json}).
     */
    public static void addDataRegistries(MinecraftServer server) {
        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
        biomes.add(PLAINS, new class_1959());
        biomes.add(class_1972.field_9473, new class_1959());
        server.method_30611().add(biomes);

        class_2370<class_2874> types = new class_2370<>(class_7924.field_41241);
        types.add(class_5321.method_29179(class_7924.field_41241, OVERWORLD_TYPE), new class_2874(-64, 384));
        for (Map.Entry<class_2960, JsonObject> e : jsonFiles(server.method_34864(), "dimension_type").entrySet()) {
            JsonObject json = e.getValue();
            types.add(class_5321.method_29179(class_7924.field_41241, e.getKey()),
                new class_2874(json.get("min_y").getAsInt(), json.get("height").getAsInt()));
        }
        server.method_30611().add(types);
    }

    /**
     * The overworld (flat stone to y={@value #OVERWORLD_SURFACE_Y}, plains) and each world of
     * {@code data/<ns>/dimension/<name>.json}: its dimension type, and its generator decoded by the
     * codec registered under the generator's {@code type}.
     */
    public static void createWorlds(MinecraftServer server, long seed) {
        class_6880.class_6883<class_1959> plains = server.method_30611().method_30530(class_7924.field_41236).method_40290(PLAINS);
        server.createWorld(class_1937.field_25179, class_5321.method_29179(class_7924.field_41241, OVERWORLD_TYPE),
            new class_2897(new class_1992(plains), class_2246.field_10340.method_9564(), -64, 384, OVERWORLD_SURFACE_Y), seed);
        for (Map.Entry<class_2960, JsonObject> e : jsonFiles(server.method_34864(), "dimension").entrySet()) {
            if (e.getKey().equals(OVERWORLD_TYPE)) {
                continue;
            }
            JsonObject json = e.getValue();
            class_2960 type = class_2960.method_60654(json.get("type").getAsString());
            JsonObject generatorJson = json.getAsJsonObject("generator");
            class_2960 generatorType = class_2960.method_60654(generatorJson.get("type").getAsString());
            MapCodec<? extends class_2794> codec = class_7923.field_41157.method_10223(generatorType);
            if (codec == null) {
                throw new IllegalStateException("dimension " + e.getKey() + ": unknown generator type " + generatorType);
            }
            DataResult<? extends class_2794> generator = codec.codec()
                .parse(new class_6903<>(JsonOps.INSTANCE, server.method_30611()), (JsonElement) generatorJson);
            class_2794 g = generator.result().orElseThrow(() -> new IllegalStateException(
                "dimension " + e.getKey() + ": bad generator: " + generator.error().map(DataResult.Error::message).orElse("?")));
            server.createWorld(class_5321.method_29179(class_7924.field_41223, e.getKey()),
                class_5321.method_29179(class_7924.field_41241, type), g, seed);
        }
    }

    /** {@code data/<ns>/<dir>/<name>.json} files by {@code ns:name}. */
    private static Map<class_2960, JsonObject> jsonFiles(class_3300 resources, String dir) {
        Map<class_2960, JsonObject> out = new java.util.TreeMap<>();
        for (Map.Entry<class_2960, class_3298> e : resources.method_14488(dir, id -> id.method_12832().endsWith(".json")).entrySet()) {
            String path = e.getKey().method_12832();
            class_2960 id = class_2960.method_60655(e.getKey().method_12836(),
                path.substring(dir.length() + 1, path.length() - ".json".length()));
            try (Reader reader = e.getValue().method_43039()) {
                out.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException ex) {
                throw new UncheckedIOException("cannot read " + e.getKey(), ex);
            }
        }
        return out;
    }
}
