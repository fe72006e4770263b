/*
 * Fixes one encounter's fourteen feature switches so that later flag changes cannot alter it
 * mid-encounter. The values come either from the static FeatureFlags, read at the moment capture
 * runs, or from a runtime config snapshot. The same values can be converted to the telemetry
 * posture or turned into a single log line. Every conversion passes the booleans by position, so
 * adding or reordering a flag means editing all four methods in the same order. Two swapped
 * booleans still compile and silently assign flags to the wrong switches.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion;

import net.galvalor.brecher_hyperspace_rifts.config.FeatureFlags;
import net.galvalor.brecher_hyperspace_rifts.incursion.telemetry.EncounterOutcomeRecord;
import net.galvalor.brecher_hyperspace_rifts.runtime.RuntimeConfigSnapshot;

/**
 * Immutable feature posture retained by one encounter, captured either from
 * the global feature flags or from a runtime config snapshot.
 */
public record EncounterFeaturePosture(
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
        boolean battleFidelityVolatile) {

    /**
     * Reads FeatureFlags once; changes made to the flags after this call do not reach the returned
     * posture.
     */
    public static EncounterFeaturePosture capture() {
        return new EncounterFeaturePosture(
                FeatureFlags.ANOMALY_SYSTEM,
                FeatureFlags.FACET_SYSTEM,
                FeatureFlags.FACET_PLAYER_BOOSTS,
                FeatureFlags.BOSS_BUILDS,
                FeatureFlags.SHOWDOWN_ORIGINATION,
                FeatureFlags.SEGMENTED_SHIELDS,
                FeatureFlags.BOSS_AWARE_ROLLING,
                FeatureFlags.PUSH_TAX,
                FeatureFlags.BATTLE_FIDELITY_SYNC,
                FeatureFlags.BATTLE_FIDELITY_BOOSTS,
                FeatureFlags.BATTLE_FIDELITY_WEATHER,
                FeatureFlags.BATTLE_FIDELITY_FIELD,
                FeatureFlags.BATTLE_FIDELITY_SIDE_CONDITIONS,
                FeatureFlags.BATTLE_FIDELITY_VOLATILE);
    }

    /**
     * Copies each snapshot accessor into the component of the same name, in declaration order.
     */
    public static EncounterFeaturePosture from(RuntimeConfigSnapshot.FeaturePosture features) {
        return new EncounterFeaturePosture(
                features.anomalySystem(),
                features.facetSystem(),
                features.facetPlayerBoosts(),
                features.bossBuilds(),
                features.showdownOrigination(),
                features.segmentedShields(),
                features.bossAwareRolling(),
                features.pushTax(),
                features.battleFidelitySync(),
                features.battleFidelityBoosts(),
                features.battleFidelityWeather(),
                features.battleFidelityField(),
                features.battleFidelitySideConditions(),
                features.battleFidelityVolatile());
    }

    /**
     * The arguments are positional and follow the record's component order, which the telemetry
     * constructor must share.
     */
    public EncounterOutcomeRecord.FeaturePosture toTelemetry() {
        return new EncounterOutcomeRecord.FeaturePosture(
                anomalySystem, facetSystem, facetPlayerBoosts, bossBuilds,
                showdownOrigination, segmentedShields, bossAwareRolling, pushTax,
                battleFidelitySync, battleFidelityBoosts,
                battleFidelityWeather, battleFidelityField,
                battleFidelitySideConditions, battleFidelityVolatile);
    }

    /**
     * Several labels differ from the component names, for example battleFidelitySync prints as
     * fidelityMaster, so a search for a component name will not find its value in these lines.
     */
    public String summary() {
        return "anomaly=" + anomalySystem + " facet=" + facetSystem
                + " facetPlayer=" + facetPlayerBoosts + " bossBuilds=" + bossBuilds
                + " origination=" + showdownOrigination
                + " shields=" + segmentedShields
                + " bossAwareRolling=" + bossAwareRolling
                + " pushTax=" + pushTax + " fidelityMaster=" + battleFidelitySync
                + " boosts=" + battleFidelityBoosts
                + " weather=" + battleFidelityWeather
                + " field=" + battleFidelityField
                + " side=" + battleFidelitySideConditions
                + " volatile=" + battleFidelityVolatile;
    }
}
