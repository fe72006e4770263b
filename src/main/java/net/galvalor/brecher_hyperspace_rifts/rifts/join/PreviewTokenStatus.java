/*
 * Only VALID passes JoinDecision's token gate; the rest reject as RIFT_NOT_SPAWNABLE.
 */
package net.galvalor.brecher_hyperspace_rifts.rifts.join;

public enum PreviewTokenStatus {
    MISSING,
    WRONG_RIFT,
    EXPIRED,
    VALID
}
