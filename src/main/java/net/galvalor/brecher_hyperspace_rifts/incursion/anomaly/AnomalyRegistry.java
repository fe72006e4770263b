/*
 * Holds the fixed set of anomaly definitions: named id constants, an insertion-ordered map from id
 * to AnomalyEntry filled once in a static block, and a second list derived from it in which
 * anomalies whose effect needs origination get weight 0. The lookup methods only read these
 * structures, which are not changed after class initialization. The forbidden-pair default table
 * builds its pairs from four of these ids.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * The static anomaly registry. Entries keep their insertion order, so candidate
 * pools built from it are deterministic.
 */
public final class AnomalyRegistry {

    /**
     * The id constants are declared above the static block so that static initialization in
     * textual order sets them before the block uses them as keys; placed below it, they would
     * still be null there and AnomalyEntry's null check on id would throw. SCORCHING, ENRAGED,
     * SILENCED and BARBED are also turned into strings by AnomalyForbiddenPairs.DEFAULT, so
     * changing those ids changes which pairs are forbidden.
     */
    public static final class_2960 SCORCHING = Constants.id("scorching");
    public static final class_2960 ENRAGED = Constants.id("enraged");
    public static final class_2960 SILENCED = Constants.id("silenced");
    public static final class_2960 BARBED = Constants.id("barbed");
    public static final class_2960 CURSED = Constants.id("cursed");
    public static final class_2960 RICH_VEIN = Constants.id("rich_vein");
    public static final class_2960 TORRENTIAL = Constants.id("torrential");
    public static final class_2960 SANDSWEPT = Constants.id("sandswept");
    public static final class_2960 GRAVITY_WELL = Constants.id("gravity_well");
    public static final class_2960 SKEWED_TIME = Constants.id("skewed_time");
    public static final class_2960 INVERTED_POLARITY = Constants.id("inverted_polarity");
    public static final class_2960 ESCALATING = Constants.id("escalating");
    public static final class_2960 SECOND_WIND = Constants.id("second_wind");
    public static final class_2960 AFFLICTOR = Constants.id("afflictor");
    public static final class_2960 SUDDEN_DEATH = Constants.id("sudden_death");
    public static final class_2960 TIME_PRESSURE = Constants.id("time_pressure");
    public static final class_2960 OUTNUMBERED = Constants.id("outnumbered");
    public static final class_2960 LEVEL_CEILING = Constants.id("level_ceiling");
    public static final class_2960 NULL_PRIORITY = Constants.id("null_priority");
    public static final class_2960 TACTICIAN = Constants.id("tactician");
    public static final class_2960 HEIRLOOM = Constants.id("heirloom");

    // ---- THE REGISTRY ----

    private static final Map<class_2960, AnomalyEntry> REGISTRY;
    /**
     * Same entries in the same order as REGISTRY, except that each entry whose effect spec reports
     * requiresOrigination and whose weight is positive is replaced by a copy with weight 0; every
     * other element is the very same instance.
     */
    private static final List<AnomalyEntry> CANDIDATES_ORIGINATION_DARK;

    static {
        // A LinkedHashMap keeps put order, which is what gives the candidate lists the order
        // written below; a second put for the same id would replace the earlier entry but keep its
        // original position.
        LinkedHashMap<class_2960, AnomalyEntry> m = new LinkedHashMap<>();

        // Entries built with the twelve-argument constructor can rank up to 5: with SCORCHING's
        // rewardDelta of 10, rewardDeltaAtRank(3) gives 10 + 2 × 10 = 30, and rank 9 clamps to 5
        // for 50. Entries using the nine-argument form, such as SILENCED below, are flat at
        // maxRank 1 with no boss-type or theme sets.
        m.put(SCORCHING, new AnomalyEntry(SCORCHING, AnomalyCategory.FIELD, AnomalySeverity.MINOR,
                "weather", 10, new AnomalyEffectSpec.WeatherEffect("sunnyday", 5), true, 10, null,
                5, Set.of("water"), Set.of("volcano")));

        m.put(ENRAGED, new AnomalyEntry(ENRAGED, AnomalyCategory.BEHAVIOR, AnomalySeverity.STANDARD,
                "enrage", 20,
                new AnomalyEffectSpec.TurnBoostEffect(0.50f,
                        Map.of("atk", Integer.valueOf(2), "spa", Integer.valueOf(2))),
                true, 10, null, 5, Set.of(), Set.of("rage")));

        m.put(SILENCED, new AnomalyEntry(SILENCED, AnomalyCategory.RULE, AnomalySeverity.STANDARD,
                "support", 15, new AnomalyEffectSpec.ParamEffect(1.0f, 0), true, 10, null));

        m.put(BARBED, new AnomalyEntry(BARBED, AnomalyCategory.BEHAVIOR, AnomalySeverity.MINOR,
                "boss_ability", 10, new AnomalyEffectSpec.EntityAbilityEffect("roughskin"),
                true, 10, null));

        // CURSED and RICH_VEIN are the only META entries and the only ones with required set to
        // false, and they share the conflict group "meta". CURSED is also gated to
        // RiftTier.CHAOTIC, as SUDDEN_DEATH is to VOLATILE.
        m.put(CURSED, new AnomalyEntry(CURSED, AnomalyCategory.META, AnomalySeverity.APEX,
                "meta", 60, new AnomalyEffectSpec.ParamEffect(1.0f, null), false, 10,
                RiftTier.CHAOTIC));

        m.put(RICH_VEIN, new AnomalyEntry(RICH_VEIN, AnomalyCategory.META, AnomalySeverity.MINOR,
                "meta", 50, new AnomalyEffectSpec.ParamEffect(1.0f, null), false, 10, null));

        m.put(TORRENTIAL, new AnomalyEntry(TORRENTIAL, AnomalyCategory.FIELD, AnomalySeverity.MINOR,
                "weather", 10, new AnomalyEffectSpec.WeatherEffect("raindance", 5), true, 10, null,
                5, Set.of("fire"), Set.of("ocean")));
        m.put(SANDSWEPT, new AnomalyEntry(SANDSWEPT, AnomalyCategory.FIELD, AnomalySeverity.STANDARD,
                "weather", 15, new AnomalyEffectSpec.WeatherEffect("sandstorm", 5), true, 10, null,
                5, Set.of(), Set.of()));
        m.put(GRAVITY_WELL, new AnomalyEntry(GRAVITY_WELL, AnomalyCategory.FIELD, AnomalySeverity.STANDARD,
                "field", 15, new AnomalyEffectSpec.FieldEffect("gravity", 5), true, 10, null,
                5, Set.of(), Set.of()));
        m.put(SKEWED_TIME, new AnomalyEntry(SKEWED_TIME, AnomalyCategory.FIELD, AnomalySeverity.STANDARD,
                "field", 15, new AnomalyEffectSpec.FieldEffect("trickroom", 5), true, 10, null,
                5, Set.of(), Set.of()));
        // A weight of 0, as here and on AFFLICTOR, OUTNUMBERED and LEVEL_CEILING, passes
        // AnomalyEntry's check; because it is already 0, the origination-dark pass below keeps
        // these entries as they are.
        m.put(INVERTED_POLARITY, new AnomalyEntry(INVERTED_POLARITY, AnomalyCategory.FIELD, AnomalySeverity.MAJOR,
                "field", 40, new AnomalyEffectSpec.ParamEffect(1.0f, null), true, 0, null));
        m.put(ESCALATING, new AnomalyEntry(ESCALATING, AnomalyCategory.BEHAVIOR, AnomalySeverity.MAJOR,
                "enrage", 30, new AnomalyEffectSpec.TurnLadderEffect(
                        2, 6, List.of("atk", "spa", "spe")),
                true, 10, null, 5, Set.of(), Set.of("rage")));

        m.put(SECOND_WIND, new AnomalyEntry(SECOND_WIND, AnomalyCategory.BEHAVIOR, AnomalySeverity.STANDARD,
                "sustain", 20, new AnomalyEffectSpec.TurnHealEffect(0.30f, 0.50f), true, 10, null, 5, Set.of(), Set.of()));
        m.put(AFFLICTOR, new AnomalyEntry(AFFLICTOR, AnomalyCategory.BEHAVIOR, AnomalySeverity.STANDARD,
                "status", 15, new AnomalyEffectSpec.ParamEffect(1.0f, null), true, 0, null));

        m.put(SUDDEN_DEATH, new AnomalyEntry(SUDDEN_DEATH, AnomalyCategory.RULE, AnomalySeverity.MAJOR,
                "lives", 30, new AnomalyEffectSpec.LivesEffect(1), true, 10,
                RiftTier.VOLATILE));

        // 12000-tick encounter limit
        m.put(TIME_PRESSURE, new AnomalyEntry(TIME_PRESSURE, AnomalyCategory.RULE, AnomalySeverity.STANDARD,
                "tempo", 20, new AnomalyEffectSpec.TimeLimitEffect(12_000), true, 10, null, 5, Set.of(), Set.of()));

        m.put(OUTNUMBERED, new AnomalyEntry(OUTNUMBERED, AnomalyCategory.RULE, AnomalySeverity.MAJOR,
                "party", 25, new AnomalyEffectSpec.ParamEffect(1.0f, null), true, 0, null));

        // LEVEL_CEILING, TACTICIAN and HEIRLOOM pass a null conflictGroup, which AnomalyEntry
        // accepts.
        m.put(LEVEL_CEILING, new AnomalyEntry(LEVEL_CEILING, AnomalyCategory.RULE, AnomalySeverity.MINOR,
                null, 5, new AnomalyEffectSpec.ParamEffect(1.0f, null), true, 0, null));

        m.put(NULL_PRIORITY, new AnomalyEntry(NULL_PRIORITY, AnomalyCategory.RULE, AnomalySeverity.STANDARD,
                "boss_ability", 15, new AnomalyEffectSpec.EntityAbilityEffect("queenlymajesty"), true, 10, null));

        m.put(TACTICIAN, new AnomalyEntry(TACTICIAN, AnomalyCategory.BUILD, AnomalySeverity.STANDARD,
                null, 20, new AnomalyEffectSpec.BossAiEffect(5), true, 10, null));

        m.put(HEIRLOOM, new AnomalyEntry(HEIRLOOM, AnomalyCategory.BUILD, AnomalySeverity.MINOR,
                null, 10, new AnomalyEffectSpec.EntityItemEffect("cobblemon:leftovers"), true, 10, null));

        // The wrapper blocks writes through REGISTRY, and m is local to this block, so the map
        // cannot change after initialization.
        REGISTRY = Collections.unmodifiableMap(m);
        // Same entries, but those whose effect requires origination get weight 0.
        CANDIDATES_ORIGINATION_DARK = REGISTRY.values().stream()
                .map(e -> e.effectSpec().requiresOrigination() && e.weight() > 0
                        ? new AnomalyEntry(e.id(), e.category(), e.severity(), e.conflictGroup(),
                                e.rewardDelta(), e.effectSpec(), e.required(), 0, e.minimumTier(),
                                e.maxRank(), e.trivializedWhenBossType(), e.themeAffinities())
                        : e)
                .toList();
    }

    /** @return the registry entry for {@code id}, empty if unknown. */
    public static Optional<AnomalyEntry> get(class_2960 id) {
        return Optional.ofNullable(REGISTRY.get(id));
    }

    /** @return every registered {@link AnomalyEntry}. */
    public static Collection<AnomalyEntry> all() {
        // Each call builds a fresh unmodifiable copy of the values in registry order, so callers
        // cannot alter the registry through it; candidates() below returns the same contents the
        // same way.
        return List.copyOf(REGISTRY.values());
    }

    /** @return the candidate pool — every registered anomaly, in registry order. */
    public static List<AnomalyEntry> candidates() {
        return List.copyOf(REGISTRY.values());
    }

    /**
     * Unlike candidates(), this returns the list built once at class load rather than a new copy;
     * it comes from Stream.toList, so it cannot be modified.
     */
    public static List<AnomalyEntry> candidatesOriginationDark() {
        return CANDIDATES_ORIGINATION_DARK;
    }

    /**
     * Private because the class has only static members and is never instantiated.
     */
    private AnomalyRegistry() {}
}
