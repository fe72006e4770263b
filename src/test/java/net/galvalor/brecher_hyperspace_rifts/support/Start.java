package net.galvalor.brecher_hyperspace_rifts.support;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of the two starts (README) in a child process, as an operator would: the given console
 * lines go to its standard input, and what it prints comes back. Mixin starts once per JVM, so
 * every start gets its own process.
 */
public final class Start {

    private Start() {}

    /** Starts the Fabric start on worldDir, feeds the lines, and returns when it has stopped. */
    public static Output fabric(Path worldDir, String... lines) {
        return run("fabric", worldDir, List.of(), lines);
    }

    /** The same for the NeoForge start. */
    public static Output neoforge(Path worldDir, String... lines) {
        return run("neoforge", worldDir, List.of(), lines);
    }

    /** Runs a start with extra command-line options (for example --client). */
    public static Output run(String loader, Path worldDir, List<String> options, String... lines) {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("host.launch.Main");
        command.add(loader);
        command.add(worldDir.toString());
        command.addAll(options);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (var in = process.getOutputStream()) {
                in.write((String.join("\n", lines) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
            }
            byte[] out = process.getInputStream().readAllBytes();
            if (!process.waitFor(180, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new AssertionError("start did not stop:\n" + new String(out, StandardCharsets.UTF_8));
            }
            return new Output(new String(out, StandardCharsets.UTF_8), process.exitValue());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    /** What a start printed, with a way to read what one console line printed. */
    public record Output(String text, int exitCode) {

        /** The lines printed after the echo of {@code line} ("> line") and before the next echo. */
        public String after(String line) {
            return after(line, 1);
        }

        /** What the n-th (1-based) run of the same console line printed. */
        public String after(String line, int n) {
            int at = -1;
            for (int i = 0; i < n; i++) {
                at = text.indexOf("> " + line + "\n", at + 1);
                if (at < 0) throw new AssertionError("line was not run " + n + " time(s): " + line + "\n" + text);
            }
            int from = at + line.length() + 3;
            int next = text.indexOf("\n> ", from - 1);
            return next < 0 ? text.substring(from) : text.substring(from, next + 1);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
