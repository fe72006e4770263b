/*
 * Lists the lifecycle states a raid can be in, from CREATED to CLOSED.
 */
package net.galvalor.brecher_hyperspace_rifts.raid;

public enum RaidLifecycleState {
    CREATED,
    ACTIVE,
    RESOLVING,
    POST_VICTORY,
    CLOSED
}
