/*
 * Defines an immutable balance profile and its nested dial set. Both compact constructors check
 * every field, so any instance that exists already meets the ranges and formats enforced here.
 * Construction turns null text into empty strings and a blank bossAi into "random", then throws
 * IllegalArgumentException on bad values. The reload listener catches that exception for each
 * profile separately. Optional dials use negative values to mean unset.
 */
package net.galvalor.brecher_hyperspace_rifts.balance;

import java.util.Objects;
import java.util.regex.Pattern;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;

/**
 * One immutable, versioned {@code rift_balance_profiles} resource carrying primitive dials.
 * {@code resolvedHash} is either the {@code sha256:}-prefixed SHA-256 of the resolved content
 * or a {@code builtin:} categorical id.
 */
public record RiftBalanceProfile(
        int schemaVersion,
        class_2960 id,
        String description,
        String sourceCampaign,
        String manifestHash,
        String resolvedHash,
        Dials dials
) {
    /**
     * Only this exact version is accepted, and any other value fails construction.
     */
    public static final int SCHEMA_VERSION = 1;
    /**
     * Allows 1 to 160 letters, digits, '.', '_', ':' or '-'. An empty sourceCampaign skips this
     * check entirely.
     */
    private static final Pattern CAMPAIGN_ID = Pattern.compile("[A-Za-z0-9._:-]{1,160}");
    private static final Pattern SHA256 = Pattern.compile("sha256:[0-9a-f]{64}");
    /**
     * Accepts either "sha256:" plus exactly 64 lowercase hex characters, or "builtin:" plus 1–160
     * lowercase letters, digits or punctuation. For example "builtin:baseline_v1" matches, but an
     * uppercase hex digest does not.
     */
    private static final Pattern RESOLVED_HASH = Pattern.compile(
            "(?:sha256:[0-9a-f]{64}|builtin:[a-z0-9._:-]{1,160})");

    public RiftBalanceProfile {
        if (schemaVersion != SCHEMA_VERSION)
            throw new IllegalArgumentException(
                    "unsupported balance profile schemaVersion " + schemaVersion);
        Objects.requireNonNull(id, "id");
        // Nulls become "" before the pattern checks, so the isEmpty guards below treat a null and
        // an empty value alike.
        description = description == null ? "" : description;
        sourceCampaign = sourceCampaign == null ? "" : sourceCampaign;
        manifestHash = manifestHash == null ? "" : manifestHash;
        if (!sourceCampaign.isEmpty() && !CAMPAIGN_ID.matcher(sourceCampaign).matches())
            throw new IllegalArgumentException(
                    "sourceCampaign must be a categorical id (letters, digits, . _ : -; max 160 chars)");
        if (!manifestHash.isEmpty() && !SHA256.matcher(manifestHash).matches())
            throw new IllegalArgumentException("manifestHash must be empty or sha256:<64 lowercase hex chars>");
        // resolvedHash is mandatory, unlike manifestHash. An empty string also fails, because both
        // pattern alternatives need a prefix and content.
        resolvedHash = Objects.requireNonNull(resolvedHash, "resolvedHash");
        if (!RESOLVED_HASH.matcher(resolvedHash).matches())
            throw new IllegalArgumentException(
                    "resolvedHash must be sha256:<64 lowercase hex chars> or a builtin categorical id");
        dials = Objects.requireNonNull(dials, "dials");
    }

    /**
     * Balance dials. For the optional modifier dials a negative value means "unset".
     */
    public record Dials(
            float bossHpMultiplier,
            float bossOffenseMultiplier,
            float bossDefenseMultiplier,
            float bossSpeedMultiplier,
            /** Boss AI dial: "random" or "strong0".."strong5". */
            String bossAi,
            int cheerBudget,
            float cheerHealFraction,
            int cheerBoostStages,
            int shieldCount,
            /** Trigger in [0,1] (negative = unset). */
            float enrageTrigger,
            int enrageBoost,
            int escalationEveryTurns,
            int escalationMaxSteps,
            /** Trigger / return target in [0,1]; negative = unset. */
            float secondWindTrigger,
            float secondWindHealTo) {
        /**
         * Checks every dial in declaration order, and the first failing dial aborts construction
         * with its name in the message.
         */
        public Dials {
            // The bounds are inclusive, and NaN or infinite values are rejected as well. For
            // example, a hp multiplier of 0.1 or 20.0 passes, while 0.05 or 25 fails.
            requireRange("bossHpMultiplier", bossHpMultiplier, 0.1f, 20.0f);
            requireRange("bossOffenseMultiplier", bossOffenseMultiplier, 0.1f, 5.0f);
            requireRange("bossDefenseMultiplier", bossDefenseMultiplier, 0.1f, 5.0f);
            requireRange("bossSpeedMultiplier", bossSpeedMultiplier, 0.1f, 5.0f);
            // After blank input is defaulted, only "random" or "strong0" through "strong5" pass.
            // "strong6" or "Strong1" fail.
            bossAi = (bossAi == null || bossAi.isBlank()) ? "random" : bossAi;
            if (!bossAi.equals("random") && !bossAi.matches("strong[0-5]"))
                throw new IllegalArgumentException("bossAi must be random or strong0..strong5");
            // The hard limit is 0..99, and values from 7 to 99 are accepted but logged below. For
            // example, 7 passes with a warning.
            requireIntRange("cheerBudget", cheerBudget, 0, 99);
            // Budgets above the HUD's displayable range only warn; they are not rejected.
            if (cheerBudget > 6) {
                Constants.LOG.warn(
                    "[RIFT-BALANCE] cheerBudget={} exceeds the combat HUD's displayable range "
                            + "(max 8, minus up to 2 for Facet stacking) \u2014 cheers still work, but "
                            + "the HUD pip row will render nothing once the effective cap exceeds 8",
                    cheerBudget);
            }
            requireRange("cheerHealFraction", cheerHealFraction, 0.0f, 1.0f);
            requireIntRange("cheerBoostStages", cheerBoostStages, 0, 6);
            // The range starts at -1 so that the unset marker passes.
            requireIntRange("shieldCount", shieldCount, -1, 12);
            // Negative = unset for this optional dial.
            requireRange("enrageTrigger", enrageTrigger, -1.0f, 1.0f);
            requireIntRange("enrageBoost", enrageBoost, -1, 6);
            requireIntRange("escalationEveryTurns", escalationEveryTurns, -1, 1000);
            requireIntRange("escalationMaxSteps", escalationMaxSteps, -1, 100);
            requireRange("secondWindTrigger", secondWindTrigger, -1.0f, 1.0f);
            requireRange("secondWindHealTo", secondWindHealTo, -1.0f, 1.0f);
            // Checked only when the trigger is above 0 and the heal target is set. For example,
            // trigger 0.3 with healTo 0.3 fails and healTo 0.5 passes. A trigger of 0 or less
            // skips the check.
            if (secondWindTrigger > 0.0f && secondWindHealTo >= 0.0f
                    && secondWindHealTo <= secondWindTrigger)
                throw new IllegalArgumentException("secondWindHealTo must exceed secondWindTrigger");
        }

        /**
         * Both bounds are inclusive. Float.isFinite rules out NaN, which would otherwise slip past
         * both comparisons.
         */
        private static void requireRange(String name, float value, float min, float max) {
            if (!Float.isFinite(value) || value < min || value > max)
                throw new IllegalArgumentException(name + " must be in [" + min + "," + max + "]");
        }

        private static void requireIntRange(String name, int value, int min, int max) {
            if (value < min || value > max)
                throw new IllegalArgumentException(name + " must be in [" + min + "," + max + "]");
        }
    }
}
