package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

/** Effect kinds. The origination-token key is {@code kind + "|" + payloadKey}. */
public enum EffectKind {
    /**
     * Token keys use name(), so renaming a constant changes every key built from it.
     */
    BOSS_BOOST,
    PERSISTENT_STATUS,
    PERSISTENT_STATUS_CURE,
    WEATHER,
    TERRAIN,
    CLEAR_BOOSTS,
    CLEANSE,
    VOLATILE,
    SHIELD_BREAK_BOOST
}
