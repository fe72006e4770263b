/*
 * Claim outcomes; RemnantLifecycle.validateClaim returns one of these per call.
 */
package net.galvalor.brecher_hyperspace_rifts.lifecycle;

public enum ClaimResult {
    SUCCESS,
    NO_ITEM,
    WRONG_ITEM,
    ALREADY_ATTUNED,
    ALREADY_CLAIMED,
    EXPIRED,
    PLAYER_LIMIT
}
