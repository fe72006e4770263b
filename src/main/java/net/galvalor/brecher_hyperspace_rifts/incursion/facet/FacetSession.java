package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_151;
import net.minecraft.class_2960;

/**
 * Resolves selected facet ids into registry entries. Unknown or malformed ids
 * produce no entry; duplicate ids are kept.
 */
public final class FacetSession {

    /**
     * Upper bound for any single damage bucket and for the combined damage multiplier.
     */
    public static final float MAX_PLAYER_DAMAGE_MULTIPLIER = 1.50F;
    public static final int MAX_CRITICAL_RATIO_BONUS = 2;
    public static final int MAX_EXTRA_CHEERS = 2;
    public static final float MAX_CONDITIONAL_LOOT_MULTIPLIER = 1.50F;
    public static final int BASE_REROLL_DUST_COST = 10;
    /**
     * Stat boosts are clamped to this range only in combatProfile; the aggregate methods return
     * raw sums.
     */
    public static final int STAT_BOOST_MIN = -6;
    public static final int STAT_BOOST_MAX = 6;

    public record CombatProfile(
            java.util.Map<String, Integer> statBoosts,
            float unconditionalDamageMultiplier,
            float superEffectiveDamageMultiplier,
            int criticalRatioBonus,
            int hostileStatusBlocks) {
        /**
         * Map.copyOf makes the profile's boosts immutable and throws on null keys or values.
         */
        public CombatProfile {
            statBoosts = java.util.Map.copyOf(statBoosts);
        }

        /**
         * Each bucket is already capped, but their product can exceed the cap again, so it is
         * capped once more. For example, 1.5 × 1.5 = 2.25 becomes 1.5.
         */
        public float damageMultiplier(final boolean superEffective) {
            final float aggregate = unconditionalDamageMultiplier
                    * (superEffective ? superEffectiveDamageMultiplier : 1F);
            return Math.min(MAX_PLAYER_DAMAGE_MULTIPLIER, aggregate);
        }
    }

    private final List<FacetEntry> entries;
    private final List<FacetSynergy.SynergyRule> activeSynergyRules;

    /**
     * Synergy rules are matched once, here. Entries never change afterwards, so the matched rules
     * stay valid. Duplicate entries count toward a category threshold.
     */
    private FacetSession(List<FacetEntry> entries) {
        this.entries = List.copyOf(entries);
        EnumMap<FacetCategory, Integer> counts = new EnumMap<>(FacetCategory.class);
        for (FacetEntry entry : this.entries) {
            counts.merge(entry.category(), 1, Integer::sum);
        }
        this.activeSynergyRules = FacetSynergy.matchingRules(counts);
    }

    /**
     * Build a session from string-form facet ids. Each id is parsed as a {@link class_2960};
     * an id that fails to parse ({@link class_151}) or is not in the facet registry produces no entry.
     */
    public static FacetSession of(List<String> facetIds) {
        // Selection order is kept. Unknown ids are dropped without logging.
        List<FacetEntry> resolved = new ArrayList<>();
        for (String id : facetIds) {
            final class_2960 rl;
            try {
                rl = class_2960.method_60654(id);
            } catch (final class_151 ignored) {
                // Malformed ids are skipped.
                continue;
            }
            FacetRegistry.get(rl).ifPresent(resolved::add);
        }
        return new FacetSession(resolved);
    }

    /** The resolved facet entries, in selection order (may be empty). */
    public List<FacetEntry> entries() {
        return entries;
    }

    /** How many resolved entries (duplicates included) carry the given id. */
    public int count(class_2960 id) {
        int count = 0;
        for (FacetEntry entry : entries) {
            if (entry.id().equals(id)) {
                count++;
            }
        }
        return count;
    }

    /** Number of resolved entries per facet id. */
    public java.util.Map<class_2960, Integer> activeCounts() {
        java.util.Map<class_2960, Integer> counts = new java.util.HashMap<>();
        for (FacetEntry entry : entries) {
            counts.merge(entry.id(), 1, Integer::sum);
        }
        return java.util.Map.copyOf(counts);
    }

    /** Non-blank run-exclusive groups of the resolved entries; null/blank is not a group. */
    public Set<String> activeRunExclusiveGroups() {
        return entries.stream()
                .map(FacetEntry::runExclusiveGroup)
                .filter(group -> group != null && !group.isBlank())
                .collect(Collectors.toUnmodifiableSet());
    }

    /** Summed between-stage heal fraction of the resolved entries for the given recipient class. */
    public float totalBetweenStageHealFraction(boolean leadOnly) {
        float sum = 0F;
        for (FacetEntry e : entries) {
            if (e.effectSpec() instanceof FacetEffectSpec.BetweenStageHealEffect heal
                && heal.appliesToLeadOnly() == leadOnly) {
                sum += heal.healFraction();
            }
        }
        return sum;
    }

    /** The entry heal fraction plus the heal bonuses of the active synergy rules. */
    public float effectiveBetweenStageHealFraction(boolean leadOnly) {
        // A satisfied SUSTAIN rule adds its fraction only for the matching recipient class. For
        // example, 0.10 + 0.08 = 0.18 when leadOnly is false. The sum is not clamped.
        float sum = totalBetweenStageHealFraction(leadOnly);
        for (FacetSynergy.SynergyRule rule : activeSynergyRules) {
            if (rule.bonus() instanceof FacetEffectSpec.BetweenStageHealEffect heal
                && heal.appliesToLeadOnly() == leadOnly) {
                sum += heal.healFraction();
            }
        }
        return sum;
    }

    /** Player stat boosts of the resolved entries, summed per stat key and not clamped. */
    public Map<String, Integer> aggregatePlayerStatBoosts() {
        Map<String, Integer> result = new HashMap<>();
        for (FacetEntry e : entries) {
            if (e.effectSpec() instanceof FacetEffectSpec.StatBoostEffect boost) {
                for (Map.Entry<String, Integer> kv : boost.playerStatBoosts().entrySet()) {
                    result.merge(kv.getKey(), kv.getValue(), Integer::sum);
                }
            }
        }
        return Map.copyOf(result);
    }

    /** The base aggregate plus the stat boosts of the active synergy rules. */
    public Map<String, Integer> effectivePlayerStatBoosts() {
        // Copied into a HashMap because the aggregate is immutable and synergy bonuses are merged
        // into it.
        Map<String, Integer> result = new HashMap<>(aggregatePlayerStatBoosts());
        for (FacetSynergy.SynergyRule rule : activeSynergyRules) {
            if (rule.bonus() instanceof FacetEffectSpec.StatBoostEffect boost) {
                boost.playerStatBoosts().forEach((key, value) -> result.merge(key, value, Integer::sum));
            }
        }
        return Map.copyOf(result);
    }

    /** The active synergy rules, in rule order. */
    public List<FacetSynergy.SynergyRule> activeSynergyRules() {
        return activeSynergyRules;
    }

    /** Active synergy bonus effects, in rule order. */
    public List<FacetEffectSpec> synergyEffects() {
        return activeSynergyRules.stream().map(FacetSynergy.SynergyRule::bonus).toList();
    }

    /** Anomaly roll adjustments of the resolved entries, summed field by field. */
    public FacetEffectSpec.AnomalyRollModifierEffect anomalyRollModifier() {
        // The fields are summed without clamping, so negative contributions can reduce or cancel
        // positive ones.
        int slots = 0;
        int budget = 0;
        int requiredScalable = 0;
        int bonusRanks = 0;
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.AnomalyRollModifierEffect modifier) {
                slots += modifier.extraSlots();
                budget += modifier.extraRewardBudget();
                requiredScalable += modifier.requiredScalableSelections();
                bonusRanks += modifier.bonusRanks();
            }
        }
        return new FacetEffectSpec.AnomalyRollModifierEffect(slots, budget, requiredScalable, bonusRanks);
    }

    /** The extra anomaly slots from {@link #anomalyRollModifier()}. */
    public int extraAnomalySlots() {
        return anomalyRollModifier().extraSlots();
    }

    /** The product of all LootMultiplierEffect contributions of the resolved entries; not clamped. */
    public float lootMultiplier() {
        // An empty selection yields 1. Contributions compound, so 1.2 and 1.5 give 1.8.
        // activeFacetMultiplier sanitizes this value.
        float product = 1f;
        for (FacetEntry e : entries) {
            if (e.effectSpec() instanceof FacetEffectSpec.LootMultiplierEffect loot) {
                product *= loot.lootMultiplier();
            }
        }
        return product;
    }

    /** Cost multiplier for a point-economy sink; only the cheers sink is affected. */
    public float costFactor(final String costSinkId) {
        float product = 1F;
        // Every sink other than "cheers" always gets factor 1, even when cost effects are present.
        if (!"cheers".equals(costSinkId)) {
            return product;
        }
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.CheerCostEffect cost) {
                product *= cost.factor();
            }
        }
        return product;
    }

    /** Lowest reroll dust cost among the resolved entries, starting from the base cost. */
    public int rerollDustCost() {
        // Effects do not stack. The cheapest wins, and the price never rises above the base cost
        // of 10.
        int price = BASE_REROLL_DUST_COST;
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.RerollCostEffect cost) {
                price = Math.min(price, cost.dustCost());
            }
        }
        return price;
    }
    /** Summed extra cheer capacity, capped at {@link #MAX_EXTRA_CHEERS}. */
    public int extraCheerCapacity() {
        int total = 0;
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.CheerCapacityEffect capacity) {
                total += capacity.extraCheers();
            }
        }
        // Only an upper cap is applied, so a negative total passes through unchanged.
        return Math.min(MAX_EXTRA_CHEERS, total);
    }

    /** Whether any resolved entry carries a cure effect. */
    public boolean curesPersistentStatusBetweenStages() {
        return entries.stream().anyMatch(entry -> entry.effectSpec() instanceof FacetEffectSpec.CureEffect);
    }

    /**
     * Bonuses of the matching conditional loot effects are summed, then the result is
     * capped at {@link #MAX_CONDITIONAL_LOOT_MULTIPLIER}; 1 when the condition is not met.
     */
    public float conditionalLootMultiplier(final FacetEffectSpec.LootCondition condition, final boolean conditionMet) {
        // An unmet condition gives 1 even when matching effects exist.
        if (!conditionMet) return 1F;
        float bonus = 0F;
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.ConditionalLootEffect loot && loot.condition() == condition) {
                // Bonuses are added, not multiplied. For example, 1.2 and 1.3 give 1 + 0.2 + 0.3 =
                // 1.5. There is no lower bound, so a multiplier below 1 lowers the result.
                bonus += loot.bonusMultiplier() - 1F;
            }
        }
        return Math.min(MAX_CONDITIONAL_LOOT_MULTIPLIER, 1F + bonus);
    }

    /**
     * Player-side combat modifiers: stat boosts clamped to ±6, damage multipliers per
     * predicate bucket and capped, critical bonus capped, and the number of status wards.
     */
    public CombatProfile combatProfile() {
        float unconditional = 1F;
        float superEffective = 1F;
        int critical = 0;
        int wards = 0;
        for (final FacetEntry entry : entries) {
            if (entry.effectSpec() instanceof FacetEffectSpec.DamageMultiplierEffect damage) {
                // Every predicate other than UNCONDITIONAL falls into the super-effective bucket.
                if (damage.predicate() == FacetEffectSpec.DamagePredicate.UNCONDITIONAL) unconditional *= damage.damageMultiplier();
                else superEffective *= damage.damageMultiplier();
            } else if (entry.effectSpec() instanceof FacetEffectSpec.CriticalRatioEffect crit) {
                critical += crit.bonusStages();
            } else if (entry.effectSpec() instanceof FacetEffectSpec.StatusWardEffect ward) {
                wards += ward.applicationsBlocked();
            }
        }
        // Stat boosts include synergy bonuses before clamping. Wards are floored at 0, while the
        // critical bonus is only capped from above.
        return new CombatProfile(clampStatBoosts(effectivePlayerStatBoosts()), Math.min(MAX_PLAYER_DAMAGE_MULTIPLIER, unconditional),
            Math.min(MAX_PLAYER_DAMAGE_MULTIPLIER, superEffective), Math.min(MAX_CRITICAL_RATIO_BONUS, critical), Math.max(0, wards));
    }

    private static Map<String, Integer> clampStatBoosts(final Map<String, Integer> boosts) {
        final Map<String, Integer> clamped = new HashMap<>(boosts.size());
        // Each stage is clamped into [-6, 6]. For example, +8 becomes 6 and -7 becomes -6.
        boosts.forEach((stat, stage) -> clamped.put(stat, Math.max(STAT_BOOST_MIN, Math.min(STAT_BOOST_MAX, stage))));
        return clamped;
    }
}
