package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Immutable category synergy rules. */
public final class FacetSynergy {

    private FacetSynergy() {
    }

    /**
     * The category this rule counts, the number of entries of that category that activates it,
     * and the effect granted once when satisfied.
     */
    public record SynergyRule(FacetCategory category, int threshold, FacetEffectSpec bonus) {
        /**
         * A positive threshold means no rule can match a category that is absent and therefore
         * counted as zero.
         */
        public SynergyRule {
            Objects.requireNonNull(category, "SynergyRule.category must not be null");
            Objects.requireNonNull(bonus, "SynergyRule.bonus must not be null");
            if (threshold <= 0) {
                throw new IllegalArgumentException("SynergyRule.threshold must be > 0, got: " + threshold);
            }
        }
    }

    /** The synergy rules: a combat stat boost and a between-stage team heal, each at 3 entries. */
    public static final List<SynergyRule> RULES = List.of(
            new SynergyRule(FacetCategory.COMBAT, 3, new FacetEffectSpec.StatBoostEffect(Map.of("atk", 1, "spa", 1))),
            new SynergyRule(FacetCategory.SUSTAIN, 3, new FacetEffectSpec.BetweenStageHealEffect(0.08F, false)));

    /**
     * Rules whose threshold is met by the given category counts, in rule order.
     * Absent categories count as zero.
     *
     * @throws NullPointerException if {@code categoryCounts} is null
     */
    public static List<SynergyRule> matchingRules(Map<FacetCategory, Integer> categoryCounts) {
        Objects.requireNonNull(categoryCounts, "categoryCounts must not be null");
        List<SynergyRule> matches = new ArrayList<>();
        for (SynergyRule rule : RULES) {
            int count = categoryCounts.getOrDefault(rule.category(), 0);
            if (count >= rule.threshold()) {
                matches.add(rule);
            }
        }
        // The result is immutable, so FacetSession can hand it out directly.
        return List.copyOf(matches);
    }

    /** The bonus effects of the matching rules, in rule order. */
    public static List<FacetEffectSpec> evaluate(Map<FacetCategory, Integer> categoryCounts) {
        return matchingRules(categoryCounts).stream().map(SynergyRule::bonus).toList();
    }
}
