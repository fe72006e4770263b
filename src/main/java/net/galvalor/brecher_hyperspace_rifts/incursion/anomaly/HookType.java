package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/**
 * The six anomaly hook types. An entry's effect spec declares the hook it runs at
 * via its {@link HookType}.
 */
public enum HookType {
    /** Stage-config — numbers folded onto the stage's params before launch. */
    STAGE_CONFIG_PARAMS,
    /** Stage-config — entity/encounter rewrite for the stage. */
    STAGE_CONFIG_ENTITY,
    /** Battle setup — mutates the live battle. */
    PER_BATTLE_SETUP,
    /** Turn-script effect. */
    TURN_SCRIPT,
    /** Action-filter — the move/execution filter slot. */
    ACTION_FILTER,
    /** Roller meta (curse and similar roll-level effects). */
    ROLLER_META
}
