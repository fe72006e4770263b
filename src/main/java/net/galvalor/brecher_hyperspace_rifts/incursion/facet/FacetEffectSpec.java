package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Sealed effect payload for a facet entry.
 *
 * <p>Sealed permits every concrete effect shape that the facet system
 * understands; exhaustive switches over {@code FacetEffectSpec} must handle
 * each variant.
 *
 * <p>Each variant carries the payload its hook needs and advertises its
 * {@link #hookType()} so the engine can dispatch.
 */
public sealed interface FacetEffectSpec
        permits
        FacetEffectSpec.BetweenStageHealEffect,
        FacetEffectSpec.StatBoostEffect,
        FacetEffectSpec.DamageMultiplierEffect,
        FacetEffectSpec.CriticalRatioEffect,
        FacetEffectSpec.CheerCostEffect,
        FacetEffectSpec.RerollCostEffect,
        FacetEffectSpec.AnomalyRollModifierEffect,
        FacetEffectSpec.LootMultiplierEffect,
        FacetEffectSpec.CureEffect,
        FacetEffectSpec.CheerCapacityEffect,
        FacetEffectSpec.StatusWardEffect,
        FacetEffectSpec.ConditionalLootEffect {

    /**
     * Returns the runtime dispatch hook this effect participates in.
     *
     * @return hook type for the engine to dispatch on
     */
    FacetHookType hookType();

    /**
     * Heals a fractional slice of max HP after a stage transition.
     *
     * @param healFraction fraction in [0,1]
     * @param appliesToLeadOnly when true only the lead Pokemon heals
     */
    record BetweenStageHealEffect(
            float healFraction,
            boolean appliesToLeadOnly
    ) implements FacetEffectSpec {
        /**
         * The isFinite test must come first: NaN fails both range comparisons and would otherwise
         * be accepted.
         */
        public BetweenStageHealEffect {
            if (!Float.isFinite(healFraction) || healFraction < 0.0f
                    || healFraction > 1.0f) {
                throw new IllegalArgumentException(
                        "healFraction must be in [0,1]");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.BETWEEN_STAGE_HEAL;
        }
    }

    /**
     * Applies stat-stage boosts to player-side Pokemon.
     *
     * @param playerStatBoosts stat key to stage amount; valid stages are -6..6 except zero
     */
    record StatBoostEffect(
            Map<String, Integer> playerStatBoosts
    ) implements FacetEffectSpec {

        /**
         * Keys are matched exactly. For example, "ATK" or "hp" throws.
         */
        private static final Set<String> SUPPORTED_STATS =
                Set.of("atk", "def", "spa", "spd", "spe");

        public StatBoostEffect {
            // A null map, a null value or an empty map is rejected.
            Objects.requireNonNull(playerStatBoosts, "playerStatBoosts");
            if (playerStatBoosts.isEmpty()) {
                throw new IllegalArgumentException("playerStatBoosts must not be empty");
            }
            for (Map.Entry<String, Integer> entry : playerStatBoosts.entrySet()) {
                if (!SUPPORTED_STATS.contains(entry.getKey())) {
                    throw new IllegalArgumentException("unsupported player stat: " + entry.getKey());
                }
                Integer stages = Objects.requireNonNull(entry.getValue(),
                        "stage value for " + entry.getKey());
                // A zero stage is rejected along with anything outside -6..6. For example, {"atk":
                // 2, "spe": -1} is accepted and {"def": 0} throws.
                if (stages == 0 || stages < -6 || stages > 6) {
                    throw new IllegalArgumentException(
                            "stage value must be non-zero and in [-6,6] for " + entry.getKey());
                }
            }
            // The record keeps an unmodifiable copy, so later edits to the caller's map do not
            // reach it.
            playerStatBoosts = Map.copyOf(playerStatBoosts);
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.PER_BATTLE_SETUP;
        }
    }

    /** Predicate used by damage-multiplier facets. */
    enum DamagePredicate {
        UNCONDITIONAL,
        SUPER_EFFECTIVE
    }

    /**
     * Multiplies player-side damage.
     *
     * @param damageMultiplier multiplier in [1,inf)
     * @param predicate condition under which the multiplier applies
     */
    record DamageMultiplierEffect(
            float damageMultiplier,
            DamagePredicate predicate
    ) implements FacetEffectSpec {
        public DamageMultiplierEffect {
            // NaN and infinities are rejected. Exactly 1.0 is allowed and leaves damage unchanged;
            // FacetEngine treats 1.0 as inert.
            if (!Float.isFinite(damageMultiplier) || damageMultiplier < 1.0f) {
                throw new IllegalArgumentException(
                        "damageMultiplier must be finite and >= 1");
            }
            Objects.requireNonNull(predicate, "predicate");
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.PER_BATTLE_SETUP;
        }
    }

    /**
     * Adds critical-hit-ratio stages for player-side Pokemon.
     *
     * @param bonusStages number of ratio stages to add
     */
    record CriticalRatioEffect(
            int bonusStages
    ) implements FacetEffectSpec {
        public CriticalRatioEffect {
            // Zero and negative values are rejected, so this variant has no neutral value.
            if (bonusStages < 1) {
                throw new IllegalArgumentException("bonusStages must be >= 1");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.PER_BATTLE_SETUP;
        }
    }

    /**
     * Multiplies Cheer purchase cost.
     *
     * @param factor multiplier in [0,1]
     */
    record CheerCostEffect(
            float factor
    ) implements FacetEffectSpec {
        public CheerCostEffect {
            // A factor of 0 makes the cost zero and 1 leaves it unchanged. NaN is caught by the
            // isFinite test.
            if (!Float.isFinite(factor) || factor < 0.0f || factor > 1.0f) {
                throw new IllegalArgumentException("factor must be in [0,1]");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.COST_MODIFIER;
        }
    }

    /**
     * Sets a dust cost for rerolls.
     *
     * @param dustCost dust cost; {@code 0} means free
     */
    record RerollCostEffect(
            int dustCost
    ) implements FacetEffectSpec {
        public RerollCostEffect {
            // Zero is allowed and means free.
            if (dustCost < 0) {
                throw new IllegalArgumentException("dustCost must be >= 0");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.COST_MODIFIER;
        }
    }

    /**
     * Modifies Anomaly Roll shape.
     *
     * @param extraSlots added slot count
     * @param extraRewardBudget added reward budget points
     * @param requiredScalableSelections scalable selections required at Roll time
     * @param bonusRanks added ranks
     */
    record AnomalyRollModifierEffect(
            int extraSlots,
            int extraRewardBudget,
            int requiredScalableSelections,
            int bonusRanks
    ) implements FacetEffectSpec {

        /** Neutral Anomaly Roll modifier. */
        public static final AnomalyRollModifierEffect NONE =
                new AnomalyRollModifierEffect(0, 0, 0, 0);

        /**
         * All four fields must be zero or more. The all-zero NONE instance also passes through
         * this check.
         */
        public AnomalyRollModifierEffect {
            if (extraSlots < 0 || extraRewardBudget < 0
                    || requiredScalableSelections < 0 || bonusRanks < 0) {
                throw new IllegalArgumentException(
                        "anomaly roll modifiers must be non-negative");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.ROLLER_META;
        }
    }

    /**
     * Multiplies reward quantities.
     *
     * @param lootMultiplier multiplier in [1.0,inf)
     */
    record LootMultiplierEffect(
            float lootMultiplier
    ) implements FacetEffectSpec {
        public LootMultiplierEffect {
            // Exactly 1.0 is allowed and leaves quantities unchanged.
            if (!Float.isFinite(lootMultiplier) || lootMultiplier < 1.0f) {
                throw new IllegalArgumentException(
                        "lootMultiplier must be finite and >= 1");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.ROLLER_META;
        }
    }

    /**
     * Purges persistent status from the party after a stage transition.
     */
    record CureEffect() implements FacetEffectSpec {

        @Override
        public FacetHookType hookType() {
            // Shares the BETWEEN_STAGE_HEAL hook with the heal effect, but carries no payload.
            return FacetHookType.BETWEEN_STAGE_HEAL;
        }
    }

    /**
     * Increases the run Cheer cap.
     *
     * @param extraCheers additional Cheers granted to the run cap
     */
    record CheerCapacityEffect(
            int extraCheers
    ) implements FacetEffectSpec {
        public CheerCapacityEffect {
            // Zero and negative values are rejected, so every instance raises the cap.
            if (extraCheers < 1) {
                throw new IllegalArgumentException("extraCheers must be >= 1");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.STAGE_SETUP;
        }
    }

    /**
     * Blocks the first N hostile status applications against the player party.
     *
     * @param applicationsBlocked number of status applications to cancel
     */
    record StatusWardEffect(
            int applicationsBlocked
    ) implements FacetEffectSpec {
        public StatusWardEffect {
            // At least one application must be blocked; a zero ward is not representable.
            if (applicationsBlocked < 1) {
                throw new IllegalArgumentException("applicationsBlocked must be >= 1");
            }
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.PER_BATTLE_SETUP;
        }
    }

    /** Conditions for conditional loot effects. */
    enum LootCondition {
        NO_LIFE_SPENT
    }

    /**
     * Adds a conditional loot multiplier.
     *
     * @param bonusMultiplier additional multiplier in [1.0,inf)
     * @param condition condition that must hold for the bonus
     */
    record ConditionalLootEffect(
            float bonusMultiplier,
            LootCondition condition
    ) implements FacetEffectSpec {
        public ConditionalLootEffect {
            // NaN and infinities are rejected, and 1.0 is the smallest allowed value.
            if (!Float.isFinite(bonusMultiplier) || bonusMultiplier < 1.0f) {
                throw new IllegalArgumentException("bonusMultiplier must be finite and >= 1");
            }
            Objects.requireNonNull(condition, "condition");
        }

        @Override
        public FacetHookType hookType() {
            return FacetHookType.ROLLER_META;
        }
    }
}
