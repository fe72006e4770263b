package net.galvalor.brecher_hyperspace_rifts.item.omen;

import net.minecraft.class_1792;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/** An Omen that moves a rift from one tier to another. */
public abstract class OmenItem extends class_1792 {
    /**
     * The base holds no state. Each subclass fixes its own source and target pair.
     */
    public OmenItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /** The tier this Omen accepts as the input rift's tier. */
    public abstract RiftTier sourceTier();

    /** The tier a rift becomes after one Omen application. */
    public abstract RiftTier targetTier();
}
