package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

/**
 * Role a species can fill in a boss sequence.
 */
public enum BossRole {
    /**
     * Override JSON names roles by these constants, upper-cased before valueOf, so renaming a
     * constant breaks existing data files.
     */
    STANDARD,
    ELITE,
    CAPSTONE
}
