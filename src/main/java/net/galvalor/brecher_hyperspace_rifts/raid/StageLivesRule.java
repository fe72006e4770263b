package net.galvalor.brecher_hyperspace_rifts.raid;

import org.jetbrains.annotations.Nullable;

/**
 * Pure stage-lives policy. {@link Integer#MAX_VALUE} stands for an unlimited budget.
 */
public final class StageLivesRule {
    /** Baseline value meaning no lives limit is bound. */
    public static final int UNBOUND = 0;

    private StageLivesRule() {
    }

    /**
     * The enforceable budget: a non-positive baseline is unlimited, and anomaly lives (at least one)
     * can only lower it.
     */
    public static int effectiveBudget(int boundBaseline, @Nullable Integer anomalyLives) {
        // Baseline 0 means unlimited. Baseline 3 with anomaly 5 gives 3, and with anomaly 0 gives
        // 1.
        int budget = boundBaseline > 0 ? boundBaseline : Integer.MAX_VALUE;
        if (anomalyLives != null) {
            budget = Math.min(budget, Math.max(1, anomalyLives));
        }
        return budget;
    }

    /** A benched player who has spent the whole budget may not re-enter. */
    public static boolean blocksReentry(boolean benched, int spentLives, int budget) {
        // An unlimited budget blocks only once spentLives reaches Integer.MAX_VALUE.
        return benched && spentLives >= budget;
    }

    /** Re-entry is possible while benched and below the budget. */
    public static boolean canReenter(boolean benched, int spentLives, int budget) {
        return benched && !blocksReentry(benched, spentLives, budget);
    }

    /** An online player keeps the stage alive unless benched without re-entry. */
    public static boolean canKeepStageAlive(boolean online, boolean benched, int spentLives,
                                            int budget) {
        // An online player who is not benched always keeps the stage alive. An offline player
        // never does.
        return online && (!benched || canReenter(benched, spentLives, budget));
    }

    /** Lives left; an unlimited budget stays unlimited. */
    public static int remaining(int spentLives, int budget) {
        if (budget == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // The result never goes negative: budget 3 with 5 spent gives 0.
        return Math.max(0, budget - spentLives);
    }
}
