package net.galvalor.brecher_hyperspace_rifts.dimension;

/**
 * Teardown steps reported as commit markers while a region lease is
 * released.
 */
public enum TeardownPhase {
    /**
     * Declared in the order that release reports these phases.
     */
    PLAYERS_RETURNED,
    ENTITIES_DISCARDED,
    BLOCKS_RESET,
    TICKET_RELEASED,
    INDEX_FREED
}
