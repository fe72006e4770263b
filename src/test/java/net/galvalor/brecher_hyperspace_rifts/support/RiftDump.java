package net.galvalor.brecher_hyperspace_rifts.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The records that {@code /brecherhyperspacerifts rift dump} prints, and a way to give a start the
 * spawner keys of its config file before it starts (the start reads {@code <worldDir>/../config/}
 * and backfills every key not written here).
 */
public final class RiftDump {
    private static final Pattern LINE = Pattern.compile(
            "(?m)^  ([0-9a-f-]{36}) state=(\\w+) tier=(\\w+) lifecycleExpiry=(-?\\d+) cooldownExpiry=(-?\\d+)"
                    + " @class_2338\\{x=(-?\\d+), y=(-?\\d+), z=(-?\\d+)\\}$");

    private RiftDump() {}

    /** One dumped record. */
    public record Rift(String id, String state, String tier, long lifecycleExpiry, long cooldownExpiry,
                       int x, int y, int z) {
        /** "x y z", as console verbs take a position. */
        public String pos() {
            return x + " " + y + " " + z;
        }
    }

    /** Every record printed in {@code text} (the output of one dump line). */
    public static List<Rift> parse(String text) {
        List<Rift> out = new ArrayList<>();
        Matcher m = LINE.matcher(text);
        while (m.find()) {
            out.add(new Rift(m.group(1), m.group(2), m.group(3), Long.parseLong(m.group(4)),
                    Long.parseLong(m.group(5)), Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)),
                    Integer.parseInt(m.group(8))));
        }
        return out;
    }

    /** Writes the given config keys (numbers) to the config file the start on worldDir reads. */
    public static void writeConfig(Path worldDir, Map<String, ? extends Number> keys) {
        String json = keys.entrySet().stream()
                .map(e -> "  \"" + e.getKey() + "\": " + e.getValue())
                .collect(Collectors.joining(",\n", "{\n", "\n}\n"));
        try {
            Path dir = worldDir.toAbsolutePath().getParent().resolve("config");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("brecher_hyperspace_rifts.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }


    /** Tier ids in order (a tier omen is named after the tier it raises a rift to). */
    public static final List<String> TIERS = List.of("fading", "stable", "unstable", "volatile", "chaotic");
}
