package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.Objects;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * One row in the facet catalog.
 *
 * <p>The sealed {@link FacetEffectSpec} payload decides which runtime hook the
 * facet joins, and {@link #category} must match that payload through
 * {@link FacetCategory#forEffect(FacetEffectSpec)}.
 *
 * @param id catalog key
 * @param category thematic group matching {@code effectSpec}
 * @param conflictGroup mutual-exclusion key
 * @param effectSpec hook shape plus mechanical amount
 * @param weight selection weight; must be >= 0
 * @param minimumTier lowest tier where this can appear
 * @param startingOnly true means starting facet only
 * @param rarity rarity tier; {@code null} defaults to COMMON
 * @param maxStacks per-incursion stack cap, >= 1; {@link Integer#MAX_VALUE}
 *                  means unlimited
 * @param runExclusiveGroup run-wide exclusive-pick group name, or {@code null}
 *                          when the facet has no such restriction
 */
public record FacetEntry(
        class_2960 id,
        FacetCategory category,
        String conflictGroup,
        FacetEffectSpec effectSpec,
        int weight,
        RiftTier minimumTier,
        boolean startingOnly,
        FacetRarity rarity,
        int maxStacks,
        String runExclusiveGroup
) {

    public FacetEntry {
        // conflictGroup, minimumTier and runExclusiveGroup are not checked and may be null.
        Objects.requireNonNull(id, "FacetEntry.id must not be null");
        Objects.requireNonNull(category, "FacetEntry.category must not be null");
        Objects.requireNonNull(effectSpec, "FacetEntry.effectSpec must not be null");
        // The category must equal the one derived from the payload. For example, a CureEffect
        // declared as COMBAT throws, because forEffect gives SUSTAIN.
        FacetCategory requiredCategory = FacetCategory.forEffect(effectSpec);
        if (category != requiredCategory) {
            throw new IllegalArgumentException(
                    "FacetEntry.category " + category
                            + " does not match effect category " + requiredCategory
                            + " for id: " + id);
        }
        // A weight of zero is allowed.
        if (weight < 0) {
            throw new IllegalArgumentException(
                    "FacetEntry.weight must be >= 0, got: " + weight + " for id: " + id);
        }
        // Zero or negative stack caps throw. The shorter constructors pass Integer.MAX_VALUE,
        // which means unlimited.
        if (maxStacks < 1) {
            throw new IllegalArgumentException(
                    "FacetEntry.maxStacks must be >= 1, got: " + maxStacks + " for id: " + id);
        }
        // Assigning the parameter in the compact constructor sets the stored field, so rarity() is
        // never null.
        if (rarity == null) {
            rarity = FacetRarity.COMMON;
        }
    }

    /**
     * Convenience constructor defaulting to COMMON rarity, unlimited stacks
     * and no run-exclusive group.
     */
    public FacetEntry(class_2960 id,
                      FacetCategory category,
                      String conflictGroup,
                      FacetEffectSpec effectSpec,
                      int weight,
                      RiftTier minimumTier,
                      boolean startingOnly) {
        this(id, category, conflictGroup, effectSpec, weight, minimumTier,
                startingOnly, FacetRarity.COMMON, Integer.MAX_VALUE, null);
    }

    /**
     * Constructor with explicit rarity, unlimited stacks and no run-exclusive
     * group.
     */
    public FacetEntry(class_2960 id,
                      FacetCategory category,
                      String conflictGroup,
                      FacetEffectSpec effectSpec,
                      int weight,
                      RiftTier minimumTier,
                      boolean startingOnly,
                      FacetRarity rarity) {
        this(id, category, conflictGroup, effectSpec, weight, minimumTier,
                startingOnly, rarity, Integer.MAX_VALUE, null);
    }

    /**
     * Returns whether this facet belongs to the META category.
     *
     * @return {@code true} when the category is {@link FacetCategory#META}
     */
    public boolean isMeta() {
        return category == FacetCategory.META;
    }
}
