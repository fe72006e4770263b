package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

/** One rolled anomaly — the entry plus the rank the roller selected it at. */
public record RolledAnomaly(AnomalyEntry entry, int rank) { }
