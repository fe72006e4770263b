package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import org.jetbrains.annotations.Nullable;

/** A planned boss. Pure data: species, stage role, base max health, catch allowance, and an optional
 *  {@link BossBuild}. */
public record PlannedBoss(
        String species,
        BossRole role,
        float maxHealthBase,
        int maxCatches,
        boolean catchable,
        @Nullable BossBuild build
) {

    /** The build applied to this boss, or {@code null} if none. */
    @Nullable
    public BossBuild build() {
        // Callers must handle null: a boss may have no build.
        return build;
    }
}
