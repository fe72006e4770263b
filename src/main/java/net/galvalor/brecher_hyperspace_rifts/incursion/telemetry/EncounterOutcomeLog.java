/*
 * Appends telemetry lines as JSON to four size-capped files under the directory that
 * `method_27050(class_5218.field_24188)` returns: encounter outcomes, runs, traces and convergence
 * events. Each public entry point turns its record into one newline-terminated JSON string on the
 * calling thread. It then hands the write to one daemon I/O thread, which rotates the target file
 * into numbered archives before a line would push it past the cap. Failures on either thread are
 * logged and swallowed. `flushOnStop` must come last, because after it the executor rejects new
 * work.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;

final class EncounterOutcomeLog {
    public static final String RELATIVE_PATH = "brecher_hyperspace_rifts/encounter_outcomes.jsonl";
    public static final String RUN_RELATIVE_PATH = "brecher_hyperspace_rifts/encounter_runs.jsonl";
    public static final String TRACE_RELATIVE_PATH =
            "brecher_hyperspace_rifts/encounter_traces.jsonl";
    /**
     * 64 MiB, or 67,108,864 bytes; a file rotates once its current size plus the incoming line
     * would exceed this.
     */
    static final long MAX_LOG_BYTES = 64L * 1024L * 1024L;
    /**
     * The number of numbered archives kept per log, from `.1` (newest) to `.5` (oldest).
     */
    static final int MAX_ARCHIVES = 5;

    /**
     * `serializeNulls` keeps explicit `JsonNull` members, such as a missing `buildId`, in the
     * written line instead of dropping the key.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final MinecraftServer server;
    /**
     * Guards every `appendBounded` call this instance makes, on top of the single-thread ordering
     * of the executor.
     */
    private final Object writeLock = new Object();
    /**
     * With one worker thread, lines reach disk in the order they were submitted. Because the
     * thread is a daemon, queued lines can be lost at JVM exit unless `flushOnStop` drains them
     * first.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "brecher-hyperspace-rifts-telemetry-io");
        t.setDaemon(true);
        return t;
    });

    EncounterOutcomeLog(MinecraftServer server) {
        this.server = Objects.requireNonNull(server, "server");
    }

    /**
     * The record is serialized to a line now, so later changes to shared state cannot alter what
     * gets written.
     */
    void record(EncounterOutcomeRecord rec) {
        if (rec == null) return;
        try {
            String line = GSON.toJson(rec.toJson()) + "\n";
            Path path = this.server.method_27050(class_5218.field_24188).resolve(RELATIVE_PATH);
            this.io.execute(() -> {
                try {
                    synchronized (this.writeLock) {
                        appendBounded(path, line, MAX_LOG_BYTES, MAX_ARCHIVES);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[PHASE7] EncounterOutcomeLog write failed (continuing)", t);
                }
            });
        } catch (Throwable t) {
            Constants.LOG.error("[PHASE7] EncounterOutcomeLog.record failed (continuing)", t);
        }
    }

    void run(EncounterRunRecord rec) {
        if (rec == null) return;
        try {
            String line = GSON.toJson(rec.toJson()) + "\n";
            Path path = this.server.method_27050(class_5218.field_24188).resolve(RUN_RELATIVE_PATH);
            this.io.execute(() -> {
                try {
                    synchronized (this.writeLock) {
                        appendBounded(path, line, MAX_LOG_BYTES, MAX_ARCHIVES);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[RIFT-BALANCE] Encounter run write failed (continuing)", t);
                }
            });
        } catch (Throwable t) {
            Constants.LOG.error("[RIFT-BALANCE] EncounterOutcomeLog.run failed (continuing)", t);
        }
    }

    void trace(EncounterTraceRecord rec) {
        if (rec == null) return;
        try {
            String line = GSON.toJson(rec.toJson()) + "\n";
            Path path = this.server.method_27050(class_5218.field_24188).resolve(TRACE_RELATIVE_PATH);
            this.io.execute(() -> {
                try {
                    synchronized (this.writeLock) {
                        appendBounded(path, line, MAX_LOG_BYTES, MAX_ARCHIVES);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[RIFT-BALANCE] Encounter trace write failed (continuing)", t);
                }
            });
        } catch (Throwable t) {
            Constants.LOG.error("[RIFT-BALANCE] EncounterOutcomeLog.trace failed (continuing)", t);
        }
    }

    /** Convergence/Seal telemetry log location (relative to the world save directory). */
    public static final String CONVERGENCE_EVENTS_PATH =
            "brecher_hyperspace_rifts/convergence_events.jsonl";

    /**
     * Stamps one Convergence/Seal event with game time and wall-clock time and
     * appends it to the convergence events JSONL file. Failures are logged, not thrown.
     */
    void event(JsonObject obj) {
        if (obj == null) return;
        try {
            // Mutates the caller's object: the two timestamps are added to it before it is
            // serialized.
            obj.addProperty("gameTime", this.server.method_30002().method_8510());
            obj.addProperty("wallMs", System.currentTimeMillis());
            String line = GSON.toJson(obj) + "\n";
            Path path = this.server.method_27050(class_5218.field_24188).resolve(CONVERGENCE_EVENTS_PATH);
            this.io.execute(() -> {
                try {
                    synchronized (this.writeLock) {
                        appendBounded(path, line, MAX_LOG_BYTES, MAX_ARCHIVES);
                    }
                } catch (Throwable t) {
                    Constants.LOG.error("[H2] convergence event write failed (continuing)", t);
                }
            });
        } catch (Throwable t) {
            Constants.LOG.error("[H2] EncounterOutcomeLog.event failed (continuing)", t);
        }
    }

    /**
     * The line is always written, even when a single line is larger than `maxBytes`, so a file can
     * exceed the cap. The size > 0 check stops an empty file from being rotated just because one
     * oversized line arrives.
     */
    private static void appendBounded(Path path, String line, long maxBytes, int archives)
        throws IOException {
        Files.createDirectories(path.getParent());
        // The line is counted in UTF-8 bytes, the same encoding `Files.writeString` uses, so the
        // comparison matches the size on disk.
        long incoming = line.getBytes(StandardCharsets.UTF_8).length;
        // Example: a 67,108,800-byte file and a 100-byte line total 67,108,900, which is more than
        // 67,108,864, so the file rotates first. A total of exactly 67,108,864 does not rotate.
        if (Files.exists(path) && Files.size(path) > 0 && Files.size(path) + incoming > maxBytes) {
            // With no archives allowed, the current file is simply discarded.
            if (archives <= 0) {
                Files.deleteIfExists(path);
            } else {
                // Rotation: drop the oldest archive, shift `.4` to `.5` down through `.1` to `.2`,
                // then move the live file to `.1`. Gaps in the sequence are skipped.
                Files.deleteIfExists(archivePath(path, archives));
                for (int i = archives - 1; i >= 1; i--) {
                    Path from = archivePath(path, i);
                    if (Files.exists(from)) {
                        Files.move(from, archivePath(path, i + 1), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                Files.move(path, archivePath(path, 1), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // After a rotation, CREATE starts a fresh file, which holds only this line.
        Files.writeString(path, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Path archivePath(Path path, int number) {
        // For example, `encounter_runs.jsonl` with number 2 gives `encounter_runs.jsonl.2` in the
        // same directory.
        return path.resolveSibling(path.getFileName().toString() + "." + number);
    }

    static void appendBoundedForTest(Path path, String line, long maxBytes, int archives)
        throws IOException {
        // This locks the class object rather than an instance's `writeLock`.
        synchronized (EncounterOutcomeLog.class) {
            appendBounded(path, line, maxBytes, archives);
        }
    }

    /**
     * After this call, `record`, `run`, `trace` and `event` only log a rejection error.
     */
    void flushOnStop() {
        try {
            // Drain the single-thread executor so already queued lines reach
            // disk; give up after a 2s grace window.
            this.io.shutdown();
            if (!this.io.awaitTermination(2L, TimeUnit.SECONDS)) {
                Constants.LOG.warn("[PHASE7] telemetry flush-on-stop timed out");
            }
        } catch (Throwable t) {
            Constants.LOG.warn("[PHASE7] telemetry flush-on-stop incomplete: {}", t.toString());
        }
    }
}
