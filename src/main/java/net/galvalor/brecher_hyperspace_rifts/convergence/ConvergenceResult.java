package net.galvalor.brecher_hyperspace_rifts.convergence;

/**
 * Outcome of a convergence-summon attempt.
 */
public enum ConvergenceResult {
    /**
     * PASS alone falls back to ordinary item behavior. Every other value is a convergence outcome
     * for the attempt.
     */
    SUMMON_STARTED,
    JOINED_ACTIVE,
    IN_BATTLE,
    IN_RAID,
    RAID_FULL,
    WRONG_ITEM,
    NOT_CHARGED,
    NOT_ATTUNED,
    INVALID_SPECIES,
    ON_COOLDOWN,

    /** The convergence cannot accept another distinct participant. */
    CONVERGENCE_CLOSED,
    SUMMON_FAILED,

    /** Non-terminal: the item is not a convergence item and should use ordinary item behavior. */
    PASS
}
