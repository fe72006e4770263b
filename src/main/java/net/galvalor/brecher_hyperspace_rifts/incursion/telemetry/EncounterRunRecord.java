/*
 * Defines the version-1 summary for a whole incursion run and how it is written to the runs log.
 * The constructor requires identity, tier, party snapshots and terminal state. It copies the
 * profile list and collapses the free-form `reason` into a fixed set of category strings, so the
 * log holds only known values or `"other"`/`"unspecified"`. `toJson` writes the scalar fields by
 * hand and reflects the nested balance, profile and party records, and `balance` may be null.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.telemetry;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

import org.jetbrains.annotations.Nullable;

public record EncounterRunRecord(
    int schemaVersion,
    String eventId,
    String incursionId,
    RiftTier tier,
    int stageCount,
    int stagesStarted,
    int stagesCleared,
    long startedGameTick,
    long endedGameTick,
    long observedAtWallMs,
    int durationTicks,
    boolean durationPartial,
    @Nullable EncounterOutcomeRecord.BalanceContext balance,
    List<ProfileRef> profiles,
    EncounterOutcomeRecord.PartyContext partyStart,
    EncounterOutcomeRecord.PartyContext partyEnd,
    Terminal terminal,
    String reason
) {
    public static final int SCHEMA_VERSION = 1;

    private static final Gson GSON = new Gson();
    /**
     * `Set.of` throws at class initialization if a value is duplicated, so each reason added must
     * be new and in lower case to ever match.
     */
    private static final Set<String> REASONS = Set.of(
        "unspecified",
        "other",
        "completed",
        "party-wipe",
        "party-wipe-defeated",
        "party-wipe-fled",
        "party-wipe-logout",
        "surfaced",
        "surface-vote",
        "decision-timeout",
        "last-player-disconnect",
        "last-player-exit",
        "last-player-logout",
        "incursion-last-disconnect",
        "incursion-last-exit",
        "server-stopping",
        "crash-recovery",
        "stage-no-online-participants",
        "stage-params-unavailable",
        "stage-region-unavailable",
        "incursion-stage-boss-spawn-failed",
        "incursion-stage-no-participants",
        "incursion-stage-setup-failed",
        "anomaly-apply-to-battle-failed",
        "time-pressure-timeout",
        "aborted-unspecified",
        "unexpected-terminal"
    );

    public EncounterRunRecord {
        Objects.requireNonNull(eventId, "eventId");
        Objects.requireNonNull(incursionId, "incursionId");
        Objects.requireNonNull(tier, "tier");
        profiles = List.copyOf(profiles);
        Objects.requireNonNull(partyStart, "partyStart");
        Objects.requireNonNull(partyEnd, "partyEnd");
        Objects.requireNonNull(terminal, "terminal");
        // `reason` is never null after construction, because normalization replaces null with
        // `"unspecified"`.
        reason = categoricalReason(reason);
    }

    /**
     * Nothing is trimmed. `"Party-Wipe"` becomes `"party-wipe"`, but `" completed"` and `"party
     * wipe"` become `"other"`, and `"   "` becomes `"unspecified"`. `Locale.ROOT` keeps
     * lower-casing independent of the server locale.
     */
    public static String categoricalReason(@Nullable String reason) {
        if (reason == null || reason.isBlank()) return "unspecified";
        String normalized = reason.toLowerCase(Locale.ROOT);
        return REASONS.contains(normalized) ? normalized : "other";
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("schemaVersion", schemaVersion);
        o.addProperty("eventId", eventId);
        o.addProperty("incursionId", incursionId);
        o.addProperty("tier", tier.id());
        o.addProperty("stageCount", stageCount);
        o.addProperty("stagesStarted", stagesStarted);
        o.addProperty("stagesCleared", stagesCleared);
        o.addProperty("startedGameTick", startedGameTick);
        o.addProperty("endedGameTick", endedGameTick);
        o.addProperty("observedAtWallMs", observedAtWallMs);
        o.addProperty("durationTicks", durationTicks);
        o.addProperty("durationPartial", durationPartial);
        // A null balance is still written as an explicit key, matching how
        // `EncounterOutcomeRecord` treats `buildId`.
        if (balance != null) {
            o.add("balance", GSON.toJsonTree(balance));
        } else {
            o.add("balance", JsonNull.INSTANCE);
        }
        // Becomes an array of `{"profileId","profileHash"}` objects. A null hash is omitted from
        // its object, because this Gson instance drops nulls.
        o.add("profiles", GSON.toJsonTree(profiles));
        o.add("partyStart", GSON.toJsonTree(partyStart));
        o.add("partyEnd", GSON.toJsonTree(partyEnd));
        o.addProperty("terminal", terminal.name());
        o.addProperty("reason", reason);
        return o;
    }

    public @Nullable EncounterOutcomeRecord.BalanceContext balance() {
        return balance;
    }

    public record ProfileRef(String profileId, String profileHash) {}

    public enum Terminal { COMPLETED, WIPED, SURFACED, ABORTED }
}
