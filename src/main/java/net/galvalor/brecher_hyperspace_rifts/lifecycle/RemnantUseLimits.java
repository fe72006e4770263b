/*
 * Pure checks of remnant use counts against a configured limit, counted either per player or
 * shared globally.
 */
package net.galvalor.brecher_hyperspace_rifts.lifecycle;

public final class RemnantUseLimits {
    /**
     * A global count at this value means exhausted, whatever the mode or limit.
     */
    public static final int HARD_EXHAUSTED = Integer.MAX_VALUE;

    private RemnantUseLimits() {}

    public enum Gate { ALLOW, EXHAUSTED_GLOBAL, EXHAUSTED_PLAYER }

    public static Gate gate(boolean perPlayer, int limit, int globalUses, int playerUses) {
        if (globalUses >= HARD_EXHAUSTED) {
            return Gate.EXHAUSTED_GLOBAL;
        }
        // Limits below 1 act as 1, so a limit of 0 with one global use is exhausted.
        int lim = Math.max(1, limit);
        if (perPlayer) {
            return playerUses >= lim ? Gate.EXHAUSTED_PLAYER : Gate.ALLOW;
        }
        return globalUses >= lim ? Gate.EXHAUSTED_GLOBAL : Gate.ALLOW;
    }

    /**
     * Returns true exactly when gate would return EXHAUSTED_GLOBAL; player uses are ignored.
     */
    public static boolean exhaustedGlobally(boolean perPlayer, int limit, int globalUses) {
        if (globalUses >= HARD_EXHAUSTED) {
            return true;
        }
        return !perPlayer && globalUses >= Math.max(1, limit);
    }
}
