package net.galvalor.brecher_hyperspace_rifts.raid;

/** Decides whether a terminal raid battle still needs a forced win. */
final class RaidTerminalBattleFanout {
    private RaidTerminalBattleFanout() {}

    /**
     * A win is forced only if the battle did not come from a victory and has not ended.
     */
    static boolean shouldForceWin(boolean victoryOrigin, boolean ended) {
        return !victoryOrigin && !ended;
    }
}
