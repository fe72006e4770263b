package net.galvalor.brecher_hyperspace_rifts.rifts.rng;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deterministic weighted draw with aggregate-exclusion re-draw.
 *
 * Algorithm:
 *  1. Stable-sort candidates by UTF-8 lexicographic id.
 *  2. Filter zero-weight entries (skipped).
 *  3. totalWeight = sum of remaining weights.
 *  4. Closed-form uniform draw: target = floor(rng.nextDouble() * totalWeight).
 *  5. Walk cumulative weight; on landing on an id in the exclusion set: re-draw (bounded).
 *  6. Attempt budget = number of non-zero-weight candidates not in the exclusion set;
 *     on exhaustion → EXHAUSTED.
 *
 * A totalWeight above 2^53 − 1 is rejected to keep the draw uniform.
 */
public final class WeightedDraw {
    /**
     * Static helpers only; this class is never instantiated.
     */
    private WeightedDraw() {}

    // UTF-8 lexicographic byte order comparator for WeightedEntry.id()
    private static final Comparator<WeightedEntry> UTF8_LEX_ORDER = (a, b) -> {
        // Bytes are compared unsigned, so the order follows raw UTF-8 bytes rather than UTF-16
        // chars or locale rules. A shorter prefix sorts first, e.g. "ab" before "abc".
        byte[] ab = a.id().getBytes(StandardCharsets.UTF_8);
        byte[] bb = b.id().getBytes(StandardCharsets.UTF_8);
        int len = Math.min(ab.length, bb.length);
        for (int i = 0; i < len; i++) {
            int ai = ab[i] & 0xFF;
            int bi = bb[i] & 0xFF;
            if (ai != bi) return Integer.compare(ai, bi);
        }
        return Integer.compare(ab.length, bb.length);
    };

    /**
     * Draw a single id from the weighted candidates, filtering out ids in the exclusion set.
     *
     * @param candidates    weighted entries; will be stable-sorted internally
     * @param exclusionSet  ids already selected — excluded from the draw
     * @param rng           stream seeded for this draw's substream
     * @return              {@link DrawResult#EXHAUSTED} if no candidate remains within
     *                      the attempt budget; otherwise {@code DrawResult.of(selectedId)}
     */
    public static DrawResult draw(List<WeightedEntry> candidates, Set<String> exclusionSet, SplitMix64 rng) {
        // Sort into stable UTF-8 lexicographic order
        List<WeightedEntry> sorted = new ArrayList<>(candidates);
        // List.sort is stable, so duplicate ids keep their input order. The order matters because
        // the cumulative walk maps each target to an entry by position.
        sorted.sort(UTF8_LEX_ORDER);

        // Filter zero-weight entries and compute total
        List<WeightedEntry> nonZero = new ArrayList<>(sorted.size());
        long totalWeight = 0;
        for (WeightedEntry e : sorted) {
            if (e.weight() > 0) {
                nonZero.add(e);
                totalWeight += e.weight();
            }
        }

        // Empty input or all-zero weights return EXHAUSTED without consuming anything from rng.
        if (totalWeight <= 0) {
            return DrawResult.EXHAUSTED;
        }

        // Beyond 2^53 − 1, doubles no longer represent every integer, so the scaled draw could
        // skip some targets.
        if (totalWeight > 9007199254740991L) {
            throw new IllegalArgumentException(
                    "totalWeight exceeds 2^53-1 uniformity bound: " + totalWeight);
        }

        // Attempt budget = non-zero-weight candidates not in the exclusion set
        int remainingCandidatesCount = 0;
        for (WeightedEntry e : nonZero) {
            if (!exclusionSet.contains(e.id())) remainingCandidatesCount++;
        }
        // The budget counts candidates, not retries until success. If every candidate is excluded
        // the budget is 0 and the loop never runs. Each attempt that lands on an excluded id still
        // consumes a double, so EXHAUSTED can come back while unexcluded candidates remain.
        int budget = remainingCandidatesCount;

        for (int attempt = 0; attempt < budget; attempt++) {
            // Closed-form uniform draw: target ∈ [0, totalWeight)
            long target = (long) Math.floor(rng.nextDouble() * totalWeight);

            // Guard against floating point edge at total boundary
            if (target < 0) target = 0;
            if (target >= totalWeight) target = totalWeight - 1;

            // Walk cumulative weight
            WeightedEntry selected = null;
            // Example with weights a=2, b=3 and target 3: since 3 ≥ 2, target drops to 1, then 1 <
            // 3 selects b.
            for (WeightedEntry e : nonZero) {
                if (target < e.weight()) {
                    selected = e;
                    break;
                }
                // Adjust target for next entry
                target -= e.weight();
            }

            // Because target stays below totalWeight, the sum of these weights, the walk always
            // selects an entry before reaching this point.
            if (selected == null) {
                // Scan fallthrough: emit last entry in sort order
                selected = nonZero.get(nonZero.size() - 1);
            }

            // Exclusion is checked after the walk, so excluded entries still take their share of
            // the weight and trigger a re-draw when hit.
            if (!exclusionSet.contains(selected.id())) {
                return DrawResult.of(selected.id());
            }
            // Landed in exclusion set: re-draw (attempt budget still applies)
        }

        return DrawResult.EXHAUSTED;
    }

    /**
     * Convenience: draw N distinct ids from the candidates, maintaining an exclusion set
     * across draws. Stops after the first EXHAUSTED result, which is included in the list.
     */
    public static List<DrawResult> drawDistinct(List<WeightedEntry> candidates, int count, SplitMix64 rng) {
        // The list can be shorter than count, with a trailing EXHAUSTED marking an early stop.
        // count 0 returns an empty list; a negative count makes the ArrayList constructor throw.
        List<DrawResult> results = new ArrayList<>(count);
        Set<String> exclusion = new HashSet<>();
        for (int i = 0; i < count; i++) {
            // One rng is shared across all draws, so each draw continues the stream where the
            // previous one stopped.
            DrawResult result = draw(candidates, exclusion, rng);
            if (result.isExhausted()) {
                results.add(DrawResult.EXHAUSTED);
                break;
            }
            results.add(result);
            exclusion.add(result.selectedId());
        }
        return results;
    }
}
