package net.galvalor.brecher_hyperspace_rifts.convergence.telemetry;

import com.google.gson.JsonObject;

/**
 * Encodes Convergence/Seal telemetry events into the JSON object appended as one line to the
 * telemetry log.
 */
public final class ConvergenceTelemetry {
    private ConvergenceTelemetry() {}

    /** Each event builds its own line, headed by schemaVersion and the event name. */
    public static JsonObject encode(ConvergenceTelemetryEvent event) {
        return event.toJson();
    }
}
