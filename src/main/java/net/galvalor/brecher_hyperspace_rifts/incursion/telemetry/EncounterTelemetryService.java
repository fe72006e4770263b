/*
 * Gates and forwards encounter and convergence telemetry to one `EncounterOutcomeLog`. Each call
 * is dropped when the service is disabled or its argument is null. Any exception from the log is
 * logged here, so callers never see telemetry failures. `flushOnStop` is forwarded even when the
 * service is disabled.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.telemetry;

import java.util.Objects;

import net.minecraft.server.MinecraftServer;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetry;
import net.galvalor.brecher_hyperspace_rifts.convergence.telemetry.ConvergenceTelemetryEvent;

public final class EncounterTelemetryService {
    private final boolean enabled;
    private final EncounterOutcomeLog sink;

    public EncounterTelemetryService(MinecraftServer server, boolean enabled) {
        Objects.requireNonNull(server, "server");
        this.enabled = enabled;
        // The log is built even when disabled; nothing is ever submitted to it in that case.
        this.sink = new EncounterOutcomeLog(server);
    }

    public boolean enabled() { return enabled; }

    public void stage(EncounterOutcomeRecord outcome, EncounterTraceRecord trace) {
        if (!enabled || outcome == null) return;
        try {
            sink.record(outcome);
            // A trace is written only alongside a non-null outcome. It is queued after the outcome
            // line, so it reaches disk after it.
            if (trace != null) {
                sink.trace(trace);
            }
        } catch (Throwable t) {
            Constants.LOG.error("[PHASE7] stage telemetry failed (continuing)", t);
        }
    }

    public void run(EncounterRunRecord outcome) {
        if (!enabled || outcome == null) return;
        try {
            sink.run(outcome);
        } catch (Throwable t) {
            Constants.LOG.error("[RIFT-BALANCE] run telemetry failed (continuing)", t);
        }
    }

    /**
     * Convergence/Seal telemetry. Same {@code enabled} gate as the encounter
     * outcome log; failures are logged, not thrown.
     */
    public void convergence(ConvergenceTelemetryEvent event) {
        if (!enabled || event == null) return;
        try {
            // Encoding happens on the calling thread. The log then adds timestamps and queues the
            // line.
            sink.event(ConvergenceTelemetry.encode(event));
        } catch (Throwable t) {
            Constants.LOG.error("[H2] Convergence/Seal telemetry failed (continuing)", t);
        }
    }

    public void flushOnStop() {
        try {
            sink.flushOnStop();
        } catch (Throwable t) {
            Constants.LOG.warn(
                "[PHASE7] telemetry flush-on-stop failed (continuing): {}", t.toString()
            );
        }
    }
}
