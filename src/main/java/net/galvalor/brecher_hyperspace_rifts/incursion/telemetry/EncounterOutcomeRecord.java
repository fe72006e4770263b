/*
 * Defines the schema-version-4 record for one incursion stage and its exact JSON shape for the
 * outcome log. The compact constructor rejects nulls in required fields and freezes the lists.
 * `toJson` writes the identity and timing fields by hand. The nested context records are written
 * through reflective Gson, so their field names become JSON keys. The nested records group the
 * balance profile, boss, party, attempt, cheer and shield figures; the enum gives the outcome.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.telemetry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

import org.jetbrains.annotations.Nullable;

public record EncounterOutcomeRecord(
    int schemaVersion,
    String eventId,
    String incursionId,
    RiftTier tier,
    int stageIndex,
    int stageCount,
    BalanceContext balance,
    @Nullable String buildId,
    String bossSpecies,
    List<AnomalyRef> anomalies,
    List<String> facets,
    int partySize,
    long startedGameTick,
    long endedGameTick,
    long observedAtWallMs,
    int durationTicks,
    boolean durationPartial,
    int durationTurns,
    float totalDamage,
    BossContext boss,
    PartyContext partyStart,
    PartyContext partyEnd,
    AttemptContext attempts,
    CheerContext cheers,
    ShieldContext shields,
    Outcome outcome
) {
    /**
     * `toJson` writes the `schemaVersion` component, not this constant, so callers must pass this
     * constant for the two to agree.
     */
    public static final int SCHEMA_VERSION = 4;

    /**
     * This plain Gson instance does not serialize nulls. Null fields inside the nested blocks,
     * such as a null `bossAi`, are therefore left out of their objects instead of being written as
     * null.
     */
    private static final Gson GSON = new Gson();

    public EncounterOutcomeRecord {
        Objects.requireNonNull(eventId, "eventId");
        Objects.requireNonNull(incursionId, "incursionId");
        Objects.requireNonNull(tier, "tier");
        Objects.requireNonNull(balance, "balance");
        Objects.requireNonNull(bossSpecies, "bossSpecies");
        // `List.copyOf` gives an unmodifiable snapshot and throws `NullPointerException` for a
        // null list or a null element. The loops in `toJson` can therefore rely on non-null
        // entries.
        anomalies = List.copyOf(anomalies);
        facets = List.copyOf(facets);
        Objects.requireNonNull(boss, "boss");
        Objects.requireNonNull(partyStart, "partyStart");
        Objects.requireNonNull(partyEnd, "partyEnd");
        Objects.requireNonNull(attempts, "attempts");
        Objects.requireNonNull(cheers, "cheers");
        Objects.requireNonNull(shields, "shields");
        Objects.requireNonNull(outcome, "outcome");
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        // 1. Encounter identity
        o.addProperty("schemaVersion", schemaVersion);
        o.addProperty("eventId", eventId);
        o.addProperty("incursionId", incursionId);
        // Writes the tier's own `id()` rather than the enum constant name that `outcome` uses
        // below.
        o.addProperty("tier", tier.id());
        o.addProperty("stageIndex", stageIndex);
        o.addProperty("stageCount", stageCount);
        o.add("balance", GSON.toJsonTree(balance));
        // An explicit `JsonNull` keeps the `buildId` key present on every line, because the log's
        // serializer keeps nulls.
        if (buildId != null) {
            o.addProperty("buildId", buildId);
        } else {
            o.add("buildId", JsonNull.INSTANCE);
        }
        o.addProperty("bossSpecies", bossSpecies);
        JsonArray anomaliesArr = new JsonArray();
        // Each anomaly becomes `{"id":…, "rank":…}`. For example, `AnomalyRef("x", 2)` gives
        // `{"id":"x","rank":2}`.
        for (AnomalyRef a : anomalies) {
            JsonObject ao = new JsonObject();
            ao.addProperty("id", a.id());
            ao.addProperty("rank", a.rank());
            anomaliesArr.add(ao);
        }
        o.add("anomalies", anomaliesArr);
        JsonArray facetsArr = new JsonArray();
        for (String f : facets) facetsArr.add(f);
        o.add("facets", facetsArr);
        o.addProperty("partySize", partySize);

        // 2. Timing
        o.addProperty("startedGameTick", startedGameTick);
        o.addProperty("endedGameTick", endedGameTick);
        o.addProperty("observedAtWallMs", observedAtWallMs);
        o.addProperty("durationTicks", durationTicks);
        o.addProperty("durationPartial", durationPartial);
        o.addProperty("durationTurns", durationTurns);
        o.addProperty("totalDamage", totalDamage);

        // 3-7. Grouped blocks
        o.add("boss", GSON.toJsonTree(boss));
        o.add("partyStart", GSON.toJsonTree(partyStart));
        o.add("partyEnd", GSON.toJsonTree(partyEnd));
        o.add("attempts", GSON.toJsonTree(attempts));
        o.add("cheers", GSON.toJsonTree(cheers));
        o.add("shields", GSON.toJsonTree(shields));

        // 8. Outcome
        o.addProperty("outcome", outcome.name());
        return o;
    }

    public @Nullable String buildId() { return buildId; }

    // ---- Nested records ----

    public record BalanceContext(
        String profileId,
        String profileHash,
        String manifestHash,
        String sourceCampaign,
        BalanceDials dials,
        FeaturePosture featurePosture
    ) {}

    /**
     * `rank` is written as given; nothing here limits its range.
     */
    public record AnomalyRef(String id, int rank) {}

    public record FeaturePosture(
        boolean anomalySystem,
        boolean facetSystem,
        boolean facetPlayerBoosts,
        boolean bossBuilds,
        boolean showdownOrigination,
        boolean segmentedShields,
        boolean bossAwareRolling,
        boolean pushTax,
        boolean battleFidelitySync,
        boolean battleFidelityBoosts,
        boolean battleFidelityWeather,
        boolean battleFidelityField,
        boolean battleFidelitySideConditions,
        boolean battleFidelityVolatile
    ) {

        /** 8-arg constructor; all battle-fidelity flags default to {@code false}. */
        public FeaturePosture(
            boolean anomalySystem,
            boolean facetSystem,
            boolean facetPlayerBoosts,
            boolean bossBuilds,
            boolean showdownOrigination,
            boolean segmentedShields,
            boolean bossAwareRolling,
            boolean pushTax
        ) {
            this(anomalySystem, facetSystem, facetPlayerBoosts, bossBuilds,
                showdownOrigination, segmentedShields, bossAwareRolling, pushTax,
                /* battleFidelitySync           */ false,
                /* battleFidelityBoosts         */ false,
                /* battleFidelityWeather        */ false,
                /* battleFidelityField          */ false,
                /* battleFidelitySideConditions */ false,
                /* battleFidelityVolatile       */ false);
        }
    }

    /**
     * Copied as-is into the balance block. No ranges are enforced on the multipliers or counts.
     */
    public record BalanceDials(
        float bossHpMultiplier,
        float bossOffenseMultiplier,
        float bossDefenseMultiplier,
        float bossSpeedMultiplier,
        String bossAi,
        int cheerBudget,
        float cheerHealFraction,
        int cheerBoostStages,
        int shieldCount,
        float enrageTrigger,
        int enrageBoost,
        int escalationEveryTurns,
        int escalationMaxSteps,
        float secondWindTrigger,
        float secondWindHealTo
    ) {}

    public record BossContext(int level, float maxHealth, String ai) {}

    public record PartyContext(
        int playerCount,
        int pokemonCount,
        int ablePokemonCount,
        float meanLevel,
        int maxLevel,
        float meanMaxHealth,
        float meanCurrentHealthFraction,
        List<PartyMonContext> normalizedRoster
    ) {
        /**
         * Freezes the roster the same way the outer record freezes its lists; a null roster or
         * member throws here.
         */
        public PartyContext {
            normalizedRoster = List.copyOf(normalizedRoster);
        }
    }

    public record PartyMonContext(String species, int level) {}

    public record AttemptContext(
        int battleAttemptsStarted,
        int reentryAttemptsStarted,
        int reentryAttemptsBlocked,
        int participantDefeats,
        int participantFlees,
        int livesSpent,
        int effectiveLivesBudget
    ) {}

    public record CheerContext(
        int budgetPerPlayer, int totalUsed, int healUsed,
        int attackUsed, int defenseUsed, int unknownUsed
    ) {}

    public record ShieldContext(int total, int broken, float discardedDamage) {}

    public enum Outcome { WIN, LOSS, SURFACE, ABANDON }
}
