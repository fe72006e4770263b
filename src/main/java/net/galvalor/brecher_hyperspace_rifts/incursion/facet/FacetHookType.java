package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

/**
 * Runtime dispatch hook for a facet effect.
 *
 * <p>Each hook type names the engine seam for a {@link FacetEffectSpec}
 * variant.
 */
public enum FacetHookType {

    /** Between-stage party HP and curative status effects. */
    BETWEEN_STAGE_HEAL,

    /** Per-battle Showdown runtime condition. */
    PER_BATTLE_SETUP,

    /** Stage setup effects. */
    STAGE_SETUP,

    /** Cost modifiers. */
    COST_MODIFIER,

    /** Roller meta effects. */
    ROLLER_META
}
