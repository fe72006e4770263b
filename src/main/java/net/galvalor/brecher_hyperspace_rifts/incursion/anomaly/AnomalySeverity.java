package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/**
 * Severity ladder for anomaly power relative to tier band.
 *
 * <p>The severity ladder caps the tier band(s) in which a given entry may ever roll,
 * independently of the reward-budget gate. A MINOR entry is eligible only from
 * STABLE upward; a STANDARD one from UNSTABLE; a MAJOR one from VOLATILE; APEX only at
 * CHAOTIC.
 */
public enum AnomalySeverity { MINOR, STANDARD, MAJOR, APEX }
