/*
 * Reads feature flags and tuning values from the static config classes and groups them into five
 * nested records: features, incursion, convergence, remnant and spawner. Apart from facetVoteMode,
 * every tuning value is a primitive copied into a record component. A snapshot therefore keeps the
 * values from the moment of capture even if the config changes later. The canonical constructors
 * check only for null; no range checks are made, so zero, negative or out-of-range config values
 * pass through unchanged.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.Objects;

import net.galvalor.brecher_hyperspace_rifts.config.ConvergenceConfig;
import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.config.IncursionConfig;
import net.galvalor.brecher_hyperspace_rifts.config.RemnantConfig;
import net.galvalor.brecher_hyperspace_rifts.spawner.SpawnerConfig;

/**
 * Captures the current Brecher configuration values into immutable tuning records.
 */
public record RuntimeConfigSnapshot(
        FeaturePosture features,
        IncursionTuning incursion,
        ConvergenceTuning convergence,
        RemnantTuning remnant,
        SpawnerTuning spawner) {

    /**
     * Primitive components cannot be null, so the five groups here and facetVoteMode inside
     * IncursionTuning are the only null checks the snapshot needs.
     */
    public RuntimeConfigSnapshot {
        Objects.requireNonNull(features, "features");
        Objects.requireNonNull(incursion, "incursion");
        Objects.requireNonNull(convergence, "convergence");
        Objects.requireNonNull(remnant, "remnant");
        Objects.requireNonNull(spawner, "spawner");
    }

    /**
     * Field reads such as FeatureFlags.PUSH_TAX and calls such as IncursionConfig.facetVoteMode()
     * are evaluated each time capture runs, with nothing cached. Two captures made around a config
     * change can differ.
     */
    public static RuntimeConfigSnapshot capture() {
        // Arguments are positional and must follow the component order of each record.
        // Neighbouring components of the same type, such as the booleans, still compile when
        // swapped, so a swap goes unnoticed. lobbyCountdownTicks, nearThreshold, farThreshold and
        // onboardScanInterval are fixed constants rather than read from config.
        return new RuntimeConfigSnapshot(
                new FeaturePosture(
                        FeatureFlags.BATTLE_FIDELITY_SYNC,
                        FeatureFlags.RIFT_AUTO_SPAWNER,
                        FeatureFlags.MULTI_STAGE_ENABLED,
                        FeatureFlags.LOBBY_COUNTDOWN_TICKS,
                        FeatureFlags.CATCH_OWNER_TAG_GUARD,
                        FeatureFlags.ANOMALY_SYSTEM,
                        FeatureFlags.BOSS_AMBIENT_MOTION,
                        FeatureFlags.BHR_RAIDBOSS_SPIKE,
                        FeatureFlags.FACET_SYSTEM,
                        FeatureFlags.FACET_PLAYER_BOOSTS,
                        FeatureFlags.BETWEEN_STAGE_TIMEOUT_ADVANCES,
                        FeatureFlags.BOSS_BUILDS,
                        FeatureFlags.ENCOUNTER_TELEMETRY,
                        FeatureFlags.CUSTOM_ARENAS,
                        FeatureFlags.SHOWDOWN_ORIGINATION,
                        FeatureFlags.SEGMENTED_SHIELDS,
                        FeatureFlags.BOSS_AWARE_ROLLING,
                        FeatureFlags.PUSH_TAX,
                        FeatureFlags.BATTLE_STATUS_SYNC,
                        FeatureFlags.BATTLE_WIN_PROPAGATION,
                        FeatureFlags.BATTLE_TURN_DRIFT_LOG,
                        FeatureFlags.BATTLE_FIDELITY_BOOSTS,
                        FeatureFlags.BATTLE_FIDELITY_WEATHER,
                        FeatureFlags.BATTLE_FIDELITY_FIELD,
                        FeatureFlags.BATTLE_FIDELITY_SIDE_CONDITIONS,
                        FeatureFlags.BATTLE_FIDELITY_VOLATILE),
                new IncursionTuning(
                        IncursionConfig.betweenStageSettleTicks(),
                        IncursionConfig.betweenStageCountdownTicks(),
                        IncursionConfig.completionLobbyTicks(),
                        IncursionConfig.facetVoteMode(),
                        IncursionConfig.facetDraftWindowTicks(),
                        IncursionConfig.facetHealCapFraction()),
                new ConvergenceTuning(
                        ConvergenceConfig.maxParticipants(),
                        ConvergenceConfig.maxCatches(),
                        ConvergenceConfig.maxCheers(),
                        ConvergenceConfig.cooldownTicks(),
                        ConvergenceConfig.weakenedWindowTicks(),
                        ConvergenceConfig.sealGraceTicks()),
                new RemnantTuning(RemnantConfig.ATTUNE_USES, RemnantConfig.ATTUNE_PER_PLAYER),
                new SpawnerTuning(
                        SpawnerConfig.SPAWN_TICK_INTERVAL,
                        SpawnerConfig.TOKENS_PER_PERIOD,
                        SpawnerConfig.BUDGET_PERIOD_TICKS,
                        SpawnerConfig.MAX_BURST,
                        SpawnerConfig.RIFT_POOL_SIZE,
                        SpawnerConfig.SPAWN_EXCLUSION_RADIUS,
                        SpawnerConfig.SPAWN_RADIUS_MAX,
                        SpawnerConfig.MIN_RIFT_SEPARATION,
                        SpawnerConfig.MAX_PLACEMENT_ATTEMPTS,
                        SpawnerConfig.MAX_RELOCATE_ATTEMPTS,
                        SpawnerConfig.MATERIALIZE_SCAN_INTERVAL,
                        SpawnerConfig.NEAR_THRESHOLD,
                        SpawnerConfig.FAR_THRESHOLD,
                        SpawnerConfig.MAX_RESONATOR_RANGE,
                        SpawnerConfig.ONBOARD_NOTIFY_RADIUS,
                        SpawnerConfig.ONBOARD_SCAN_INTERVAL));
    }

    /**
     * Holds twenty-six components: twenty-five booleans plus lobbyCountdownTicks, a long in fourth
     * place. The component raidBossSpike is fed from FeatureFlags.BHR_RAIDBOSS_SPIKE, so a search
     * for the flag name will not find the component name. Adding a component without a matching
     * argument in capture fails to compile because the argument count no longer matches.
     */
    public record FeaturePosture(
            boolean battleFidelitySync,
            boolean riftAutoSpawner,
            boolean multiStageEnabled,
            long lobbyCountdownTicks,
            boolean catchOwnerTagGuard,
            boolean anomalySystem,
            boolean bossAmbientMotion,
            boolean raidBossSpike,
            boolean facetSystem,
            boolean facetPlayerBoosts,
            boolean betweenStageTimeoutAdvances,
            boolean bossBuilds,
            boolean encounterTelemetry,
            boolean customArenas,
            boolean showdownOrigination,
            boolean segmentedShields,
            boolean bossAwareRolling,
            boolean pushTax,
            boolean battleStatusSync,
            boolean battleWinPropagation,
            boolean battleTurnDriftLog,
            boolean battleFidelityBoosts,
            boolean battleFidelityWeather,
            boolean battleFidelityField,
            boolean battleFidelitySideConditions,
            boolean battleFidelityVolatile) {
    }

    /**
     * facetVoteMode is the only reference component and so the only one that can be null.
     * facetHealCapFraction is kept exactly as IncursionConfig returns it, with no bounds enforced.
     */
    public record IncursionTuning(
            long betweenStageSettleTicks,
            long betweenStageCountdownTicks,
            long completionLobbyTicks,
            IncursionConfig.FacetVoteMode facetVoteMode,
            long facetDraftWindowTicks,
            float facetHealCapFraction) {
        public IncursionTuning {
            // Rejecting null here means a snapshot always carries a vote mode, so readers need not
            // guard against it.
            Objects.requireNonNull(facetVoteMode, "facetVoteMode");
        }
    }

    /**
     * The counts are ints and the three tick durations are longs. Nothing here stops a
     * maxParticipants of zero or a negative cooldown from reaching callers.
     */
    public record ConvergenceTuning(
            int maxParticipants,
            int maxCatches,
            int maxCheers,
            long cooldownTicks,
            long weakenedWindowTicks,
            long sealGraceTicks) {
    }

    /**
     * attuneUses is taken from RemnantConfig.ATTUNE_USES and attunePerPlayer from
     * RemnantConfig.ATTUNE_PER_PLAYER, with no validation.
     */
    public record RemnantTuning(int attuneUses, boolean attunePerPlayer) {
    }

    /**
     * Widths are mixed: tokensPerPeriod and maxBurst are floats; spawnTickInterval,
     * budgetPeriodTicks and maxResonatorRange are longs; the rest are ints. Java widens an int
     * constant passed into a long or float component without complaint. A constant that would need
     * narrowing to fit an int component fails to compile instead.
     */
    public record SpawnerTuning(
            long spawnTickInterval,
            float tokensPerPeriod,
            long budgetPeriodTicks,
            float maxBurst,
            int riftPoolSize,
            int spawnExclusionRadius,
            int spawnRadiusMax,
            int minRiftSeparation,
            int maxPlacementAttempts,
            int maxRelocateAttempts,
            int materializeScanInterval,
            int nearThreshold,
            int farThreshold,
            long maxResonatorRange,
            int onboardNotifyRadius,
            int onboardScanInterval) {
    }
}
