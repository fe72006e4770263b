/*
 * Defines the version-1 per-event trace of one stage, written to the traces log for a
 * deterministic sample of about 5% of event ids. The constructor checks the identity fields and
 * freezes the event list. `toJson` reflects the whole record, so component names become the JSON
 * keys.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.telemetry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

public record EncounterTraceRecord(
    int schemaVersion,
    String eventId,
    String profileId,
    String profileHash,
    EncounterOutcomeRecord.Outcome outcome,
    boolean truncated,
    List<Event> events
) {
    public static final int SCHEMA_VERSION = 1;
    /**
     * Percentage of event ids whose traces are kept; see `sampled`.
     */
    public static final int SAMPLE_PERCENT = 5;

    private static final Gson GSON = new Gson();

    public EncounterTraceRecord {
        Objects.requireNonNull(eventId, "eventId");
        Objects.requireNonNull(profileId, "profileId");
        Objects.requireNonNull(profileHash, "profileHash");
        Objects.requireNonNull(outcome, "outcome");
        // Throws on a null list or a null event; the list is immutable afterwards.
        events = List.copyOf(events);
    }

    public static boolean sampled(String eventId) {
        // `floorMod` maps any hash, including negative ones, into 0–99. For example, a hash of 203
        // gives 3, which is sampled; a hash of -7 gives 93, which is not. The same id always gets
        // the same answer.
        return eventId != null && Math.floorMod(eventId.hashCode(), 100) < SAMPLE_PERCENT;
    }

    public JsonObject toJson() {
        // The `outcome` enum is written by name, and a null `detail` is left out of its event
        // object.
        return GSON.toJsonTree(this).getAsJsonObject();
    }

    public record Event(
        int sequence,
        String type,
        int turn,
        float requested,
        float applied,
        float hpBefore,
        float hpAfter,
        int shieldsRemaining,
        String detail
    ) {}
}
