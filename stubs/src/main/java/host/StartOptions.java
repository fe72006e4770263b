// Part of the stand-in host (not Fabric Loader or NeoForge/FML): the command-line options both starts take.
package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code [worldDir] [--script file]... [--client] [--no-input] [--seed n] [-Dkey=value]...}: the world folder
 * (default {@code run/world}; the game folder, with {@code config/}, is its parent), script files
 * whose lines run before standard input, whether the client is on, whether standard input is read.
 */
public record StartOptions(Path worldDir, List<String> scriptLines, boolean client, boolean readInput, long seed) {
    public Path gameDir() {
        Path parent = worldDir.toAbsolutePath().normalize().getParent();
        return parent != null ? parent : worldDir.toAbsolutePath();
    }

    public static StartOptions parse(String[] args) throws IOException {
        Path world = Path.of("run", "world");
        List<String> script = new ArrayList<>();
        boolean client = false;
        boolean input = true;
        long seed = 0L;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--script" -> {
                    if (++i >= args.length) {
                        throw new IllegalArgumentException("--script needs a file");
                    }
                    script.addAll(Files.readAllLines(Path.of(args[i])));
                }
                case "--client" -> client = true;
                case "--no-input" -> input = false;
                case "--seed" -> {
                    if (++i >= args.length) {
                        throw new IllegalArgumentException("--seed needs a number");
                    }
                    seed = Long.parseLong(args[i]);
                }
                default -> {
                    // (added by J-A) -Dkey=value: a system property set before the mod loads, as a JVM option would.
                    if (args[i].startsWith("-D") && args[i].indexOf('=') > 2) {
                        int eq = args[i].indexOf('=');
                        System.setProperty(args[i].substring(2, eq), args[i].substring(eq + 1));
                        continue;
                    }
                    if (args[i].startsWith("--")) {
                        throw new IllegalArgumentException("unknown option " + args[i]);
                    }
                    world = Path.of(args[i]);
                }
            }
        }
        return new StartOptions(world, List.copyOf(script), client, input, seed);
    }
}
