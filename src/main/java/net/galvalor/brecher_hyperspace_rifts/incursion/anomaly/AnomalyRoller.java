package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;

/**
 * Roller for the anomaly engine.
 *
 * <p>Selects anomalies by repeated weighted draws ({@link WeightedDraw}) over a
 * candidate pool, enforcing constraints per draw:
 * <ul>
 *   <li><b>Severity</b> — the entry's severity must allow the current tier.</li>
 *   <li><b>Tier floor</b> — {@code entry.minimumTier()} ≤ current tier.</li>
 *   <li><b>Category cap</b> — per-category slot ceilings from {@link AnomalyRollGates}.</li>
 *   <li><b>Conflict</b> — same non-blank {@code conflictGroup} can only appear once.</li>
 *   <li><b>Forbidden pairs</b> — candidates forbidden alongside an already selected id are excluded.</li>
 *   <li><b>Reward budget</b> — candidates whose reward delta would push the accumulated delta
 *       beyond the budget are skipped.</li>
 * </ul>
 *
 * <p>The selected list is returned in insertion order.
 *
 * <p>Determinism: all randomness flows through {@code new SplitMix64(long)} seeded by
 * {@link #anomalySeed(long, RiftTier, int, int)}.
 *
 * <p>{@link AnomalyRollGates#NONE} skips category caps, the boss-type exclusion, the
 * forbidden-pair filter and theme-affinity weighting.
 */
public final class AnomalyRoller {

    /** Theme-affinity upweight multiplier. Only applied when gates are not NONE. */
    static final int THEME_WEIGHT_MULTIPLIER = 3;

    private AnomalyRoller() {}

    /**
     * Roll a list of anomalies for a single stage, applying gate predicates when
     * {@code !gates.isNone()}.
     *
     * <p><b>Seed invariant:</b> {@code anomalySeed} depends only on
     * {@code runSeed+tier+stageIndex+rerollCount}; gates change the candidate distribution,
     * never the RNG stream.
     *
     * <p><b>Category caps:</b> when gates are active, each category's cap from
     * {@code gates.bucketCaps()} limits how many entries of that category may be selected.
     * META is exempt from caps.
     *
     * <p><b>Conflict groups:</b> any entry whose {@code conflictGroup} is non-blank AND already
     * present in the accumulated set is excluded.
     *
     * <p><b>Forbidden pairs:</b> when gates are active, any candidate forbidden alongside an
     * already selected id is excluded.
     *
     * <p><b>Theme affinity:</b> when gates are active, a candidate whose {@code themeAffinities}
     * intersects {@code gates.boss().themeTags()} gets {@code THEME_WEIGHT_MULTIPLIER}× its
     * base weight. When gates are NONE, the base weight is used.
     *
     * @param runSeed                 the authoritative run seed
     * @param tier                    the resolved rift tier for this stage
     * @param stageIndex              stage number
     * @param countBudget             maximum number of anomalies to select
     * @param rewardDeltaBudgetPercent maximum total cumulative reward delta percent
     * @param candidates              candidate pool; may be empty
     * @param rollContext             selects the roller gate context
     * @param rerollCount             number of paid re-rolls already applied; use 0 for seeded
     * @param gates                   gate bundle; pass {@link AnomalyRollGates#NONE} to skip the gates
     * @return ordered list of rolled anomalies; empty if the count budget is not positive or
     *         nothing can be drawn
     */
    public static List<RolledAnomaly> roll(
            long runSeed,
            RiftTier tier,
            int stageIndex,
            int countBudget,
            int rewardDeltaBudgetPercent,
            List<AnomalyEntry> candidates,
            RollContext rollContext,
            int rerollCount,
            AnomalyRollGates gates) {
        return roll(runSeed, tier, stageIndex, countBudget, rewardDeltaBudgetPercent,
                candidates, rollContext, rerollCount, gates, AnomalyRollModifiers.NONE);
    }

    /**
     * Roll a list of anomalies for a single stage, applying planner-supplied roll modifiers.
     *
     * <p>Modifiers add extra slots and extra reward budget, and may require a number of
     * selections from entries that can scale in rank; those selections receive bonus ranks.
     * {@link AnomalyRollModifiers#NONE} applies none of these.
     */
    public static List<RolledAnomaly> roll(
            long runSeed,
            RiftTier tier,
            int stageIndex,
            int countBudget,
            int rewardDeltaBudgetPercent,
            List<AnomalyEntry> candidates,
            RollContext rollContext,
            int rerollCount,
            AnomalyRollGates gates,
            AnomalyRollModifiers modifiers) {
        List<RolledAnomaly> result = new ArrayList<>();
        // Modifiers widen both budgets. The checks below use only these effective values, never
        // the raw arguments.
        int effectiveCountBudget = countBudget + modifiers.extraSlots();
        int effectiveRewardBudget = rewardDeltaBudgetPercent + modifiers.extraRewardBudget();

        // Fast exit — no anomalies if the budget is not positive
        if (effectiveCountBudget <= 0) {
            return result;
        }

        // The seed comes only from run seed, tier, stage and reroll count. Identical inputs replay
        // the same picks, and gates change only which entries are eligible. Each paid reroll (a
        // new rerollCount) gets a fresh stream.
        SplitMix64 rng = new SplitMix64(anomalySeed(runSeed, tier, stageIndex, rerollCount));

        int accumulatedRewardDelta = 0;
        int selectedCount = 0;

        // Accumulated selected IDs — used for exclusion and forbidden-pair lookups
        Set<String> selectedIds = new HashSet<>();

        // Accumulated conflict groups (non-blank only)
        Set<String> selectedGroups = new HashSet<>();

        // Accumulated per-category slot counts (used only when !gates.isNone())
        Map<AnomalyCategory, Integer> selectedByCategory = new HashMap<>();

        // The CURSED bonus is one-shot. Pending marks a slot not yet used, and triggered stops a
        // second grant within this call.
        boolean cursedExtraSlotPending = false;
        boolean cursedAlreadyTriggered = false;
        int requiredScalableRemaining = modifiers.requiredScalableSelections();

        while (true) {
            // Determine effective budget for this draw.
            // When a CURSED extra slot is pending, allow one extra slot regardless of countBudget.
            boolean extraSlotThisIteration = false;
            // Once the budget is reached, a pending CURSED slot allows exactly one more draw and
            // is consumed here. Otherwise the roll stops.
            if (selectedCount >= effectiveCountBudget) {
                if (cursedExtraSlotPending) {
                    extraSlotThisIteration = true;
                    cursedExtraSlotPending = false;
                } else {
                    break;
                }
            }

            // Reserved draws only consider entries whose tier rank is still below their max rank.
            boolean reservedScalableSlot = requiredScalableRemaining > 0;

            // Filter candidates for this draw
            List<AnomalyEntry> filtered = new ArrayList<>();
            // The pool is refiltered on every draw because the reward total, category counts and
            // reserved-slot state change after each pick.
            for (AnomalyEntry e : candidates) {
                // Severity gate: the severity ladder caps which tier bands can access each entry.
                if (!severityAllowsTier(e.severity(), tier)) {
                    continue;
                }

                // Extra-slot severity cap: extra-slot entries must have severity ≤ MAJOR.
                if (extraSlotThisIteration && e.severity().ordinal() > AnomalySeverity.MAJOR.ordinal()) {
                    continue;
                }

                // Tier floor — skip if tier is below the entry's declared minimum
                if (!tierFloorAllows(e, tier)) {
                    continue;
                }

                // Reserved scalable slots must be filled by rows that can actually vary.
                if (reservedScalableSlot && rankForTier(tier, e.maxRank()) >= e.maxRank()) {
                    // An entry whose tier rank already equals its max rank cannot receive bonus
                    // ranks, so it cannot fill a reserved slot. Example: maxRank 3 at VOLATILE
                    // gives rank 3, so it is skipped.
                    continue;
                }

                // Context exclusions — paid dust re-rolls must never receive META:RICH_VEIN.
                if (excludedInContext(e, rollContext)) {
                    continue;
                }

                // ── Gate predicates (skipped when gates == NONE) ───────────────

                // Boss-forbid: skip candidate whose trivializedWhenBossType intersects the boss types
                if (!gates.isNone() && !Collections.disjoint(
                        e.trivializedWhenBossType(), gates.boss().types())) {
                    continue;
                }

                // META is exempt from caps. A category with no entry in bucketCaps has no cap.
                if (!gates.isNone() && e.category() != AnomalyCategory.META) {
                    Integer cap = gates.bucketCaps().get(e.category());
                    if (cap != null && selectedByCategory.getOrDefault(e.category(), 0) >= cap) {
                        continue;
                    }
                }

                // Reward delta budget — entries must fit within the remaining budget.
                int candidateRank = selectedRank(
                        e, tier, gates, modifiers, reservedScalableSlot);
                // The delta is priced at the rank the entry would actually get. This must stay the
                // same call as the one used after the draw, or the budget check and the added
                // delta diverge.
                int rd = e.rewardDeltaAtRank(candidateRank);
                if (accumulatedRewardDelta + rd > effectiveRewardBudget) {
                    continue;
                }

                filtered.add(e);
            }

            // Build the exclusion set for this draw: accumulated selected IDs plus conflict-group
            // and forbidden-pair filters (forbidden pairs applied only when !gates.isNone())
            Set<String> exclusionSet = new HashSet<>(selectedIds);
            // Already selected ids, same conflict group and forbidden pairs are excluded by id.
            // Each successful draw adds one id to selectedIds, so the loop always ends.
            for (AnomalyEntry e : filtered) {
                // Conflict group check
                String g = e.conflictGroup();
                if (g != null && !g.isBlank() && selectedGroups.contains(g)) {
                    exclusionSet.add(e.id().toString());
                }
                // Forbidden-pair check (gates only)
                if (!gates.isNone() && gates.forbiddenPairs().forbidsAny(
                        e.id().toString(), selectedIds)) {
                    exclusionSet.add(e.id().toString());
                }
            }

            // Build WeightedEntry list; apply theme-affinity weighting only when !gates.isNone()
            List<WeightedEntry> weighted = new ArrayList<>(filtered.size());
            // Maps the drawn id string back to its entry. If two candidates share an id string,
            // the later one wins.
            Map<String, AnomalyEntry> byId = new HashMap<>(filtered.size());
            for (AnomalyEntry e : filtered) {
                int w = gates.isNone() ? e.weight() : themeModulatedWeight(e, gates.boss().themeTags());
                weighted.add(new WeightedEntry(e.id().toString(), w));
                byId.put(e.id().toString(), e);
            }

            DrawResult res = WeightedDraw.draw(weighted, exclusionSet, rng);

            // An exhausted ordinary draw is a normal stop. It also covers an empty candidate pool
            // and a budget too small for any remaining entry.
            if (res.isExhausted()) {
                // No scalable entry can fill the reserved slots: drop them and fill ordinary slots.
                if (reservedScalableSlot) {
                    requiredScalableRemaining = 0;
                    cursedExtraSlotPending |= extraSlotThisIteration;
                    continue;
                }
                // No eligible candidate this draw — normal stop (partial-fill result)
                break;
            }

            AnomalyEntry drawn = byId.get(res.selectedId());
            // Recomputed with the same inputs as the filter, so the delta added below equals the
            // one checked.
            int rank = selectedRank(drawn, tier, gates, modifiers, reservedScalableSlot);

            result.add(new RolledAnomaly(drawn, rank));
            accumulatedRewardDelta += drawn.rewardDeltaAtRank(rank);
            selectedCount++;

            // Expand accumulated sets for next iteration
            selectedIds.add(res.selectedId());
            // META is counted here too, but those counts are never read because META skips caps.
            selectedByCategory.merge(drawn.category(), 1, Integer::sum);

            String dg = drawn.conflictGroup();
            if (dg != null && !dg.isBlank()) {
                selectedGroups.add(dg);
            }
            // Only draws made while a reserved slot was open reduce the remaining requirement.
            if (reservedScalableSlot) {
                requiredScalableRemaining--;
            }

            // When META:CURSED is drawn, grant exactly one extra slot so the next loop
            // iteration may fill it. Fires once per stage.
            if (!cursedAlreadyTriggered
                    && drawn.category() == AnomalyCategory.META
                    && drawn.id().equals(AnomalyRegistry.CURSED)) {
                // Set only on the first CURSED pick. The id is then in selectedIds, so CURSED
                // cannot be drawn again this stage.
                cursedExtraSlotPending = true;
                cursedAlreadyTriggered = true;
            }
        }

        return result;
    }

    // ── Pure package-private helpers ─────────────────────

    /** Rank ceiling per tier, clamped to the entry's max rank. */
    static int rankForTier(RiftTier tier, int maxRank) {
        // The switch covers every RiftTier, so a new tier will not compile until it is given a
        // ceiling. Example: CHAOTIC with maxRank 2 gives 2.
        int ceiling = switch (tier) {
            case FADING, STABLE -> 1;
            case UNSTABLE  -> 2;
            case VOLATILE  -> 3;
            case CHAOTIC   -> 4;
        };
        // Clamp to min(tierCeiling, maxRank) — never exceed entry ceiling
        return Math.min(ceiling, maxRank);
    }

    private static int selectedRank(
            AnomalyEntry entry,
            RiftTier tier,
            AnomalyRollGates gates,
            AnomalyRollModifiers modifiers,
            boolean reservedScalableSlot) {
        // A reserved slot ignores gates. It takes the tier rank plus bonusRanks, capped at
        // maxRank. Example: UNSTABLE, maxRank 4, bonus 1 gives min(4, 2+1) = 3.
        if (reservedScalableSlot) {
            int normalRank = rankForTier(tier, entry.maxRank());
            return Math.min(entry.maxRank(), normalRank + modifiers.bonusRanks());
        }
        // Seed-only (NONE) keeps rank=1 for all bands; with gates, rank scales by tier ceiling.
        return gates.isNone() ? 1 : rankForTier(tier, entry.maxRank());
    }

    /**
     * Severity-vs-tier gate. Returns {@code true} when {@code tier} is at or above
     * the minimum tier band required for {@code severity}.
     *
     * <p>Ladder: MINOR→STABLE, STANDARD→UNSTABLE, MAJOR→VOLATILE, APEX→CHAOTIC
     * (ordinal semantics — a CHAOTIC tier ≥ a MINOR→STABLE requirement).
     *
     * <p>This check fires before the budget check inside the pool filter.
     */
    static boolean severityAllowsTier(AnomalySeverity severity, RiftTier tier) {
        // Comparison is by RiftTier declaration order, so reordering that enum changes every gate.
        // FADING admits no severity. Example: MAJOR at UNSTABLE is false.
        RiftTier minBand = switch (severity) {
            case MINOR    -> RiftTier.STABLE;
            case STANDARD -> RiftTier.UNSTABLE;
            case MAJOR    -> RiftTier.VOLATILE;
            case APEX     -> RiftTier.CHAOTIC;
        };
        return tier.ordinal() >= minBand.ordinal();
    }

    /** Tier floor — true when tier is at or above entry's minimumTier (null = no floor). */
    static boolean tierFloorAllows(AnomalyEntry entry, RiftTier tier) {
        // A null minimumTier means no floor.
        return entry.minimumTier() == null || tier.ordinal() >= entry.minimumTier().ordinal();
    }

    /**
     * Context exclusion gate — META:RICH_VEIN is never eligible in {@link RollContext#PAID_DUST_REROLL}.
     *
     * <p>Matched on a META category together with {@code entry.id().equals(AnomalyRegistry.RICH_VEIN)}.
     * Any other entry in {@code PAID_DUST_REROLL} context passes through.
     */
    static boolean excludedInContext(AnomalyEntry entry, RollContext rollContext) {
        if (rollContext == RollContext.PAID_DUST_REROLL
                && entry.category() == AnomalyCategory.META
                && entry.id().equals(AnomalyRegistry.RICH_VEIN)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the effective weight for a candidate, multiplied by {@link #THEME_WEIGHT_MULTIPLIER}
     * when its {@code themeAffinities} intersect the boss's {@code themeTags}.
     */
    static int themeModulatedWeight(AnomalyEntry e, Set<String> bossThemeTags) {
        // Example: weight 5 with a shared theme tag becomes 15. This is plain int multiplication.
        return Collections.disjoint(e.themeAffinities(), bossThemeTags)
                ? e.weight()
                : e.weight() * THEME_WEIGHT_MULTIPLIER;
    }

    /**
     * Derive the per-stage anomaly-roll seed. Delegates to
     * {@link RiftRng#deriveStageSeed} with the anomaly salt {@code 1}.
     */
    static long anomalySeed(long runSeed, RiftTier tier, int stageIndex, int rerollCount) {
        // The argument order differs from this method's parameters (rerollCount comes before
        // stageIndex). Changing the order or the salt 1 changes every rolled stage.
        return RiftRng.deriveStageSeed(runSeed, tier, rerollCount, stageIndex, 1);
    }
}
