/*
 * Implements the single-step Omen. The source tier is fixed at construction, and the target is the
 * RiftTier constant declared right after it.
 */
package net.galvalor.brecher_hyperspace_rifts.item.omen;

import net.minecraft.class_1792;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/** A tier-step Omen that moves a rift to the next tier in declaration order. */
public final class TierOmenItem extends OmenItem {
    private final RiftTier source;

    public TierOmenItem(class_1792.class_1793 properties, RiftTier source) {
        super(properties);
        // CHAOTIC is refused here, so targetTier is never computed from it.
        if (source == RiftTier.CHAOTIC) {
            throw new IllegalArgumentException("TierOmenItem: CHAOTIC cannot be a source tier");
        }
        this.source = source;
    }

    @Override
    public RiftTier sourceTier() {
        return source;
    }

    @Override
    public RiftTier targetTier() {
        // A source at ordinal 2 yields the constant at ordinal 3.
        return RiftTier.values()[source.ordinal() + 1];
    }
}
