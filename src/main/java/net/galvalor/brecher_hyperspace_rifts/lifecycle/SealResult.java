/*
 * Seal outcomes; SealLifecycle.validateSeal can return every value except BATTLE_START_FAILED.
 */
package net.galvalor.brecher_hyperspace_rifts.lifecycle;

public enum SealResult {
    SUCCESS,
    NOT_PARTICIPANT,
    CRYSTAL_NOT_CHARGED,
    ALREADY_SEALED,
    MAX_CATCHES_REACHED,
    ALREADY_IN_BATTLE,
    ENTITY_EXPIRED,
    BATTLE_START_FAILED
}
