/*
 * Defines the closed set of convergence telemetry events: raid summon, raid outcome, seal start
 * and seal end. Each is a record that checks its required fields in a compact constructor and
 * renders itself to a Gson JsonObject. Every event's JSON starts from base(), which stamps the
 * schema version and the event name, and then the event adds its own fields. Counts are clamped to
 * zero or more and seal-end result strings are folded into a fixed category set, so emitted values
 * stay within known ranges.
 */
package net.galvalor.brecher_hyperspace_rifts.convergence.telemetry;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2960;

/**
 * Convergence-family telemetry event, serialized to a single JSON line via
 * {@code toJson()}. Covers raid summon/outcome and Seal start/end events.
 */
public sealed interface ConvergenceTelemetryEvent permits
        ConvergenceTelemetryEvent.Summon,
        ConvergenceTelemetryEvent.Outcome,
        ConvergenceTelemetryEvent.SealStart,
        ConvergenceTelemetryEvent.SealEnd {

    /** Typed raid outcome. */
    enum Result { VICTORY, DEFEAT, ABORTED }

    /**
     * Written into every event by base(), so readers can tell which field layout a line uses.
     */
    int SCHEMA_VERSION = 2;

    /** Builds the JSON line for this event. */
    JsonObject toJson();

    private static JsonObject base(String event) {
        JsonObject out = new JsonObject();
        out.addProperty("schemaVersion", SCHEMA_VERSION);
        out.addProperty("event", event);
        return out;
    }

    record Summon(UUID raidId, class_2960 species,
                  int participantCap) implements ConvergenceTelemetryEvent {

        /**
         * A null raidId or species throws NullPointerException at construction. A negative cap is
         * stored as 0, for example -5 becomes 0.
         */
        public Summon {
            Objects.requireNonNull(raidId, "raidId");
            Objects.requireNonNull(species, "species");
            participantCap = Math.max(0, participantCap);
        }

        @Override public JsonObject toJson() {
            JsonObject out = ConvergenceTelemetryEvent.base("convergence_summon");
            out.addProperty("raidId", raidId.toString());
            out.addProperty("species", species.toString());
            out.addProperty("participantCap", participantCap);
            return out;
        }
    }

    record Outcome(UUID raidId, class_2960 species, Result outcome,
                   int participantCount, int participantCap,
                   int rejectedCount) implements ConvergenceTelemetryEvent {

        public Outcome {
            Objects.requireNonNull(raidId, "raidId");
            Objects.requireNonNull(species, "species");
            Objects.requireNonNull(outcome, "outcome");
            participantCount = Math.max(0, participantCount);
            participantCap = Math.max(0, participantCap);
            rejectedCount = Math.max(0, rejectedCount);
        }

        @Override public JsonObject toJson() {
            JsonObject out = ConvergenceTelemetryEvent.base("convergence_outcome");
            out.addProperty("raidId", raidId.toString());
            out.addProperty("species", species.toString());
            out.addProperty("outcome", outcome.name());
            out.addProperty("participantCount", participantCount);
            // admittedCount carries the same value as participantCount, so both keys are present
            // in the output.
            out.addProperty("admittedCount", participantCount);
            out.addProperty("participantCap", participantCap);
            out.addProperty("rejectedCount", rejectedCount);
            return out;
        }
    }

    record SealStart(UUID sealAttemptId, class_2960 species)
            implements ConvergenceTelemetryEvent {

        public SealStart {
            Objects.requireNonNull(sealAttemptId, "sealAttemptId");
            Objects.requireNonNull(species, "species");
        }

        @Override public JsonObject toJson() {
            JsonObject out = ConvergenceTelemetryEvent.base("seal_start");
            out.addProperty("sealAttemptId", sealAttemptId.toString());
            out.addProperty("species", species.toString());
            return out;
        }
    }

    record SealEnd(UUID sealAttemptId, class_2960 species,
                   boolean caught, String result)
            implements ConvergenceTelemetryEvent {

        public SealEnd {
            Objects.requireNonNull(sealAttemptId, "sealAttemptId");
            Objects.requireNonNull(species, "species");
            // result is normalized before it is stored, so toJson and the record accessor both see
            // the category, never the raw input.
            result = ConvergenceTelemetryEvent.categoricalResult(result);
        }

        @Override public JsonObject toJson() {
            JsonObject out = ConvergenceTelemetryEvent.base("seal_end");
            out.addProperty("sealAttemptId", sealAttemptId.toString());
            out.addProperty("species", species.toString());
            out.addProperty("caught", caught);
            out.addProperty("result", result);
            return out;
        }
    }

    /**
     * Null or blank input gives "other". Otherwise the value is lowercased with Locale.ROOT, so
     * the host locale cannot change the letters, and underscores become hyphens. For example,
     * "SERVER_STOP" gives "server-stop", which is kept, while "Timeout" gives "timeout", which is
     * not listed and becomes "other".
     */
    private static String categoricalResult(String value) {
        if (value == null || value.isBlank()) return "other";
        String normalized = value.toLowerCase(Locale.ROOT).replace('_', '-');
        return switch (normalized) {
            case "battle-end", "logout", "region-teardown", "server-stop", "rollback" -> normalized;
            default -> "other";
        };
    }
}
