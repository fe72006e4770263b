package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.Optional;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Derives the capstone species for a boss sequence. For CHAOTIC runs this is
 * the final stage's species.
 */
public final class CapstoneTelegraph {

    private CapstoneTelegraph() {}

    /** The capstone species for a CHAOTIC run, or empty for other tiers / no sequence. */
    public static Optional<class_2960> capstoneSpecies(RiftTier tier, RiftBossSequence sequence) {
        // Only CHAOTIC runs telegraph a capstone. A null or empty sequence yields empty instead of
        // throwing, so callers need no check first.
        if (tier != RiftTier.CHAOTIC || sequence == null || sequence.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(sequence.finalSpecies());
    }
}
