package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

/**
 * Facet-specific rarity, separate from reward/enhancement rarity.
 */
public enum FacetRarity {
    /**
     * Reordering these constants changes their ordinal() and compareTo results.
     */
    COMMON,
    RARE,
    EPIC
}
