package net.galvalor.brecher_hyperspace_rifts.raid;

/**
 * publishOutcome sends name() as a string, so renaming a constant changes what clients receive.
 */
public enum RaidOutcome {
    VICTORY,
    FLED,
    FAILED,
    ABORTED;

    /** Success hooks fire only on victory. */
    public boolean firesSuccessHooks() {
        return this == VICTORY;
    }
}
