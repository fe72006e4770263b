package net.galvalor.brecher_hyperspace_rifts.incursion;

/** Outcome of adding a player to an incursion. */
public enum AddPlayerResult {
    /**
     * The player is now on the roster.
     */
    ADDED,
    /**
     * The player was already on the roster before this call.
     */
    ALREADY_MEMBER,
    /** The active roster has no room for another member. */
    FULL,
    /** The incursion is in a state that does not accept new members. */
    NOT_JOINABLE,
    /** The incursion has reached a terminal state; the encounter cannot be joined. */
    TERMINAL
}
