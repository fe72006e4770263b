package net.galvalor.brecher_hyperspace_rifts.incursion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_1799;

/**
 * A single rewards envelope for an incursion, aggregating dust, apex tokens
 * and item stacks.
 *
 * @param dust       dust amount, must be >= 0
 * @param apexTokens apex token count, must be >= 0
 * @param items      item stacks; equivalent stacks are merged in the
 *                   canonical constructor
 */
public record IncursionRewardBundle(long dust, int apexTokens, List<class_1799> items) {

    /** Empty bundle carrying no rewards. */
    public static final IncursionRewardBundle EMPTY =
            new IncursionRewardBundle(0L, 0, List.of());

    public IncursionRewardBundle {
        // A negative dust or token amount throws. A null item list throws as well.
        if (dust < 0) throw new IllegalArgumentException("dust must be >= 0");
        if (apexTokens < 0) throw new IllegalArgumentException("apexTokens must be >= 0");
        items = mergeEquivalentStacks(Objects.requireNonNull(items, "items"));
    }

    /** Returns copies of the stacks so callers can't mutate the bundle. */
    public List<class_1799> items() {
        return items.stream().map(class_1799::method_7972).toList();
    }

    /** Combine two bundles. */
    public IncursionRewardBundle plus(IncursionRewardBundle other) {
        // The sums use addExact, so an overflow throws ArithmeticException instead of wrapping
        // around to a negative amount.
        Objects.requireNonNull(other, "other");
        List<class_1799> combined = new ArrayList<>(items.size() + other.items.size());
        combined.addAll(items);
        combined.addAll(other.items);
        return new IncursionRewardBundle(
                Math.addExact(dust, other.dust),
                Math.addExact(apexTokens, other.apexTokens),
                combined);
    }

    /** True when this bundle carries no value at all (no dust, tokens, items). */
    public boolean isEmpty() {
        return dust == 0 && apexTokens == 0 && items.isEmpty();
    }

    public static List<class_1799> mergeEquivalentStacks(List<class_1799> input) {
        List<class_1799> merged = new ArrayList<>();
        for (class_1799 source : input) {
            // Null stacks, stacks for which method_7960 is true, and stacks with a non-positive
            // count are dropped.
            if (source == null || source.method_7960() || source.method_7947() <= 0) continue;
            int remaining = source.method_7947();
            for (class_1799 target : merged) {
                if (remaining == 0) break;
                if (!class_1799.method_31577(source, target)) continue;
                // Room is method_7914 minus the current count of an earlier merged stack. Targets
                // with no room are skipped.
                int room = target.method_7914() - target.method_7947();
                if (room <= 0) continue;
                int moved = Math.min(room, remaining);
                target.method_7933(moved);
                remaining -= moved;
            }
            // Math.max(1, ...) keeps the loop advancing if method_7914 returns 0. Example: a cap
            // of 64 and 150 remaining append stacks of 64, 64 and 22.
            int max = Math.max(1, source.method_7914());
            while (remaining > 0) {
                int count = Math.min(max, remaining);
                merged.add(source.method_46651(count));
                remaining -= count;
            }
        }
        // The result is unmodifiable.
        return List.copyOf(merged);
    }
}
