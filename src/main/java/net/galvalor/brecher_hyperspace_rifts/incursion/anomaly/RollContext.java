package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/**
 * The context a roll happens in.
 *
 * <ul>
 *   <li>{@link #SEEDED_STAGE} — the original seeded roll.</li>
 *   <li>{@link #PAID_DUST_REROLL} — a paid dust re-roll; META:RICH_VEIN is excluded
 *       in this context.</li>
 * </ul>
 */
public enum RollContext {

    /** Original seeded roll. */
    SEEDED_STAGE,

    /** A paid dust re-roll. */
    PAID_DUST_REROLL
}
