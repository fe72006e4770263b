package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.class_2960;

/**
 * Immutable set of active anomalies.
 */
public record AnomalySession(List<AnomalyEntry> active) {

    /**
     * List.copyOf isolates the session from later edits to the caller's list. It throws on a null
     * list or a null element.
     */
    public AnomalySession { active = List.copyOf(active); }

    /** Active entries whose effect spec runs at the given hook. */
    public List<AnomalyEntry> byHook(HookType type) {
        return active.stream()
            .filter(e -> e.effectSpec().hookType() == type)
            .collect(Collectors.toList());
    }

    /** Sum of every active entry's {@code rewardDelta}. */
    public int totalRewardDelta() {
        // Sums each entry's plain rewardDelta(). The rank the entry was rolled at is not held
        // here.
        return active.stream().mapToInt(AnomalyEntry::rewardDelta).sum();
    }

    /** Ids of every active anomaly, in active order, as a new list. */
    public List<class_2960> ids() {
        return active.stream().map(AnomalyEntry::id).collect(Collectors.toList());
    }

    /** The session-wide party-lives cap — the smallest across every declared
     *  {@link AnomalyEffectSpec.LivesEffect}, or {@code empty()} when no anomaly
     *  overrides lives. */
    public Optional<Integer> livesOverride() {
        // The smallest value wins, so the most restrictive override applies. Example: lives of 3
        // and 1 give 1.
        return active.stream()
            .map(AnomalyEntry::effectSpec)
            .filter(AnomalyEffectSpec.LivesEffect.class::isInstance)
            .map(fx -> ((AnomalyEffectSpec.LivesEffect) fx).lives())
            .min(Integer::compareTo);
    }

    /** The session-wide time-limit override — the smallest across every declared
     *  {@link AnomalyEffectSpec.TimeLimitEffect}, or {@code empty()} when no anomaly
     *  overrides the limit. */
    public Optional<Integer> timeLimitTicks() {
        // The smallest limit wins, as with lives. Empty when no entry declares a TimeLimitEffect.
        return active.stream()
            .map(AnomalyEntry::effectSpec)
            .filter(AnomalyEffectSpec.TimeLimitEffect.class::isInstance)
            .map(fx -> ((AnomalyEffectSpec.TimeLimitEffect) fx).timeLimitTicks())
            .min(Integer::compareTo);
    }
}
