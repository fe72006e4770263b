package net.galvalor.brecher_hyperspace_rifts.raid.battlesync;

import java.util.Set;

/** Showdown ids for single-slot persistent / singleton conditions. */
public final class BrecherConditions {

    /**
     * Set.of makes these immutable; callers test membership by Showdown id.
     */
    public static final Set<String> TERRAIN = Set.of(
            "electricterrain", "grassyterrain", "mistyterrain", "psychicterrain");

    public static final Set<String> SCREENS = Set.of(
            "reflect", "lightscreen", "auroraveil");

    /**
     * Grouped so any of these ids can be recognized as a hazard in one lookup.
     */
    public static final Set<String> HAZARDS = Set.of(
            "spikes", "toxicspikes", "stealthrock", "stickyweb", "gmaxsteelsurge");

    /** Singleton side conditions that are not screens/hazards. */
    public static final Set<String> TAILWIND = Set.of("tailwind");

    private BrecherConditions() {}
}
