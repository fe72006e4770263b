package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

/**
 * An alternate style for an arena.
 *
 * @param paletteId   style palette key
 * @param variantSeed seed for the variant
 */
public record ArenaReskin(String paletteId, long variantSeed) {}
