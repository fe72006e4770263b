/*
 * Drafts up to optionCount distinct facet ids for one stage, deterministically from a seed derived
 * from the run seed, tier and stage index. First it gathers the run-exclusive groups of facets
 * already held. It then drops candidates that fail the tier floor, have reached maxStacks or
 * belong to a held group. It draws one id per round with WeightedDraw, excluding ids already
 * drafted and ids whose conflict group was already drafted. If that leaves nothing, a draw that
 * excludes only drafted ids is tried. If that is exhausted too, the shorter list drafted so far is
 * returned.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.DrawResult;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.RiftRng;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.SplitMix64;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedDraw;
import net.galvalor.brecher_hyperspace_rifts.rifts.rng.WeightedEntry;

/**
 * Pure authored facet draft roller built on the seeded SplitMix64 and
 * weighted-distinct draw.
 */
public final class FacetRoller {

    private FacetRoller() { }

    public static List<String> draft(
            long runSeed,
            RiftTier tier,
            int stageIndex,
            int optionCount,
            List<FacetEntry> candidates) {
        // With an empty map no exclusive group is held and every stack count reads 0.
        return draft(runSeed, tier, stageIndex, optionCount, candidates, Map.of());
    }

    /** Draft with run-state filtering for tier floor, exclusivity, and stacks. */
    public static List<String> draft(
            long runSeed,
            RiftTier tier,
            int stageIndex,
            int optionCount,
            List<FacetEntry> candidates,
            Map<class_2960, Integer> activeCounts) {

        List<String> result = new ArrayList<>(optionCount);
        // For equal arguments, including the fixed 0 and 2, the generator starts from the same
        // state, so changing those literals changes every draft.
        SplitMix64 rng = new SplitMix64(
                RiftRng.deriveStageSeed(runSeed, tier, 0, stageIndex, 2));

        // Groups come only from entries in candidates, so a held facet absent from the candidate
        // list blocks nothing.
        Set<String> heldExclusiveGroups = new HashSet<>();
        for (FacetEntry entry : candidates) {
            if (activeCounts.getOrDefault(entry.id(), 0) > 0
                    && entry.runExclusiveGroup() != null
                    && !entry.runExclusiveGroup().isBlank()) {
                heldExclusiveGroups.add(entry.runExclusiveGroup());
            }
        }

        List<WeightedEntry> weighted = new ArrayList<>(candidates.size());
        for (FacetEntry e : candidates) {
            if (!tierFloorAllows(e, tier)) {
                continue;
            }
            // Unseen ids count as 0. For example, an entry with count 2 and maxStacks 2 is
            // dropped, while count 1 keeps it.
            if (activeCounts.getOrDefault(e.id(), 0) >= e.maxStacks()) {
                continue;
            }
            if (e.runExclusiveGroup() != null
                    && !e.runExclusiveGroup().isBlank()
                    && heldExclusiveGroups.contains(e.runExclusiveGroup())) {
                continue;
            }
            // From here ids travel as their toString form, which is why the later steps find
            // entries by comparing strings.
            weighted.add(new WeightedEntry(e.id().toString(), e.weight()));
        }

        Set<String> selectedIds = new HashSet<>();
        Set<String> selectedGroups = new HashSet<>();

        for (int i = 0; i < optionCount; i++) {
            // Rebuilt each round because selectedGroups grows after every pick. For example, once
            // a facet in group g is drafted, every other weighted id whose first matching
            // candidate has group g is excluded in all later rounds.
            Set<String> exclusionSet = new HashSet<>(selectedIds);
            for (WeightedEntry we : weighted) {
                String id = we.id();
                for (FacetEntry e : candidates) {
                    if (e.id().toString().equals(id)) {
                        String g = e.conflictGroup();
                        if (g != null && !g.isBlank() && selectedGroups.contains(g)) {
                            exclusionSet.add(id);
                        }
                        break;
                    }
                }
            }

            DrawResult res = WeightedDraw.draw(weighted, exclusionSet, rng);
            if (res.isExhausted()) {
                List<WeightedEntry> strictWeighted = new ArrayList<>();
                for (WeightedEntry we : weighted) {
                    if (selectedIds.contains(we.id())) {
                        continue;
                    }
                    FacetEntry entry = candidateById(candidates, we.id());
                    String group = entry == null ? null : entry.conflictGroup();
                    if (group != null && !group.isBlank() && selectedGroups.contains(group)) {
                        continue;
                    }
                    strictWeighted.add(we);
                }

                res = WeightedDraw.draw(strictWeighted, Set.of(), rng);
            }

            // The final fallback ignores conflict groups, so a later option may share a group with
            // an earlier one. If even this is exhausted, result holds fewer than optionCount ids.
            if (res.isExhausted()) {
                res = WeightedDraw.draw(weighted, new HashSet<>(selectedIds), rng);
                if (res.isExhausted()) {
                    return result;
                }
            }

            String drawnId = res.selectedId();
            result.add(drawnId);
            selectedIds.add(drawnId);

            for (FacetEntry e : candidates) {
                if (e.id().toString().equals(drawnId)) {
                    String g = e.conflictGroup();
                    if (g != null && !g.isBlank()) {
                        selectedGroups.add(g);
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns true iff the entry's tier floor is satisfied by the given tier,
     * comparing tier ordinals.
     */
    static boolean tierFloorAllows(FacetEntry entry, net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier tier) {
        // A null floor admits every tier. Otherwise a floor at ordinal 1 admits tiers with ordinal
        // 1 or higher, so RiftTier's declaration order decides the check.
        return entry.minimumTier() == null
                || tier.ordinal() >= entry.minimumTier().ordinal();
    }

    /**
     * Linear scan that returns the first entry whose id string matches, or null. draft treats a
     * null result as having no conflict group.
     */
    private static FacetEntry candidateById(List<FacetEntry> candidates, String id) {
        for (FacetEntry entry : candidates) {
            if (entry.id().toString().equals(id)) {
                return entry;
            }
        }
        return null;
    }
}
