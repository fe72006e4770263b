package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import net.minecraft.class_2960;

/**
 * Per-species classification diagnostics.
 *
 * <p>Records which {@link Source} drove the species's tier, the inputs
 * that classifier saw (BST, competitive tier, provenance), and the raw
 * override JSON resource id when an override was applied.
 *
 * @param species            species id as in {@link BossEntry#species()}
 * @param source             what decided the tier — see {@link Source}
 * @param bst                base-stat total used
 * @param competitiveTier    free-form tier string from the override (e.g.
 *                           {@code "OU"}); empty when no override
 * @param provenance         override-supplied provenance string; empty
 *                           when no override
 * @param overrideResource   override JSON resource id; null when none
 */
public record BossRosterClassification(
        class_2960 species,
        Source source,
        int bst,
        String competitiveTier,
        String provenance,
        class_2960 overrideResource) {

    /**
     * The classifier checks these in declaration order: a legendary label beats powerhouse, which
     * beats an override tier. BST_FALLBACK is also reported when an override exists but supplies
     * no tier, even if it supplied roles or other fields.
     */
    public enum Source {
        /** Labelled {@code legendary}, {@code mythical} or {@code ultra_beast}. */
        LEGENDARY_LABEL,
        /** Labelled {@code powerhouse} (and not otherwise legendary). */
        POWERHOUSE_LABEL,
        /** Operator override supplied an explicit tier. */
        OVERRIDE,
        /** BST-based fallback table. */
        BST_FALLBACK
    }
}
