package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/** What facet of a battle an anomaly affects. */
public enum AnomalyCategory {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
     */
    FIELD,
    BEHAVIOR,
    RULE,
    BUILD,
    META
}
