/*
 * Builds, once in its static initialiser, an unmodifiable map from id to FacetEntry out of
 * hand-written entries. It serves that map through get for one id, all for every entry and
 * candidates for the draftable subset. Each public id constant is both the map key and the first
 * argument of its own entry. Both list methods return entries in the order of the put calls, which
 * is also the order a caller such as FacetRoller.draft walks when building its weighted pool.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.galvalor.brecher_hyperspace_rifts.Constants;
import net.galvalor.brecher_hyperspace_rifts.rifts.RiftTier;

/**
 * Static authored facet registry. The ids live here; display names come from
 * lang. Candidate filters (startingOnly) are applied at query time, not
 * registration time.
 */
public final class FacetRegistry {

    /**
     * Each constant comes from Constants.id with its own string, and all thirty-eight are distinct
     * keys in REGISTRY.
     */
    public static final class_2960 FACET_SECOND_BREATH = Constants.id("facet_second_breath");
    public static final class_2960 FACET_FIELD_MEDIC = Constants.id("facet_field_medic");
    public static final class_2960 FACET_RENEWAL = Constants.id("facet_renewal");
    public static final class_2960 FACET_LINGERING_VIGOR = Constants.id("facet_lingering_vigor");
    public static final class_2960 FACET_HONED_EDGE = Constants.id("facet_honed_edge");
    public static final class_2960 FACET_FOCUSED_MIND = Constants.id("facet_focused_mind");
    public static final class_2960 FACET_IRON_GUARD = Constants.id("facet_iron_guard");
    public static final class_2960 FACET_WARDING_AURA = Constants.id("facet_warding_aura");
    public static final class_2960 FACET_QUICKSTEP = Constants.id("facet_quickstep");
    public static final class_2960 FACET_BATTLE_FURY = Constants.id("facet_battle_fury");
    public static final class_2960 FACET_TYPE_ADVANTAGE = Constants.id("facet_type_advantage");
    public static final class_2960 FACET_GIANT_SLAYER = Constants.id("facet_giant_slayer");
    public static final class_2960 FACET_CRITICAL_FOCUS = Constants.id("facet_critical_focus");
    public static final class_2960 FACET_FREE_SPIRIT = Constants.id("facet_free_spirit");
    public static final class_2960 FACET_THRIFTY = Constants.id("facet_thrifty");
    public static final class_2960 FACET_PROSPECTOR = Constants.id("facet_prospector");
    public static final class_2960 FACET_MOTHERLODE = Constants.id("facet_motherlode");
    public static final class_2960 FACET_COLLECTOR = Constants.id("facet_collector");
    public static final class_2960 FACET_HIGH_STAKES = Constants.id("facet_high_stakes");
    public static final class_2960 FACET_DOUBLE_OR_NOTHING = Constants.id("facet_double_or_nothing");
    public static final class_2960 FACET_TREASURE_HUNTER = Constants.id("facet_treasure_hunter");
    public static final class_2960 FACET_STARTING_VIGOR = Constants.id("facet_starting_vigor");
    public static final class_2960 FACET_STARTING_EDGE = Constants.id("facet_starting_edge");
    public static final class_2960 FACET_STARTING_GUARD = Constants.id("facet_starting_guard");
    public static final class_2960 FACET_STARTING_FORTUNE = Constants.id("facet_starting_fortune");
    public static final class_2960 FACET_STEADY_HAND = Constants.id("facet_steady_hand");
    public static final class_2960 FACET_SWIFT_CURRENT = Constants.id("facet_swift_current");
    public static final class_2960 FACET_BALANCED_STANCE = Constants.id("facet_balanced_stance");
    public static final class_2960 FACET_ARCANE_FOCUS = Constants.id("facet_arcane_focus");
    public static final class_2960 FACET_RECUPERATE = Constants.id("facet_recuperate");
    public static final class_2960 FACET_OVERCLOCK = Constants.id("facet_overclock");
    public static final class_2960 FACET_BULWARK = Constants.id("facet_bulwark");
    public static final class_2960 FACET_RECKLESS = Constants.id("facet_reckless");
    public static final class_2960 FACET_GLASS_CANNON = Constants.id("facet_glass_cannon");
    public static final class_2960 FACET_CLEAN_SLATE = Constants.id("facet_clean_slate");
    public static final class_2960 FACET_RALLYING_SPIRIT = Constants.id("facet_rallying_spirit");
    public static final class_2960 FACET_RIFT_WARD = Constants.id("facet_rift_ward");
    public static final class_2960 FACET_FLAWLESS_FORTUNE = Constants.id("facet_flawless_fortune");

    /**
     * Assigned only at the end of the static block and null until then, so code inside the
     * initialiser cannot use get, all or candidates.
     */
    private static final Map<class_2960, FacetEntry> REGISTRY;

    static {
        // LinkedHashMap keeps entries in put order, which all() and candidates() pass on to
        // callers. Putting an existing key again would replace its entry but keep the first
        // position.
        Map<class_2960, FacetEntry> m = new LinkedHashMap<>();

        // SUSTAIN
        m.put(FACET_SECOND_BREATH, new FacetEntry(
                FACET_SECOND_BREATH, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.15f, true),
                1, null, false));
        // Differs from FACET_SECOND_BREATH only in the heal effect's arguments: 0.08f with false
        // here, against 0.15f with true there.
        m.put(FACET_FIELD_MEDIC, new FacetEntry(
                FACET_FIELD_MEDIC, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.08f, false),
                1, null, false));
        // The only RARE entry among the heal facets in this block. Entries built with the
        // seven-argument form take whatever rarity FacetEntry's shorter constructor assigns.
        m.put(FACET_RENEWAL, new FacetEntry(
                FACET_RENEWAL, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.25f, true),
                1, null, false, FacetRarity.RARE));
        // Passes 0 where the neighbouring heal entries pass 1. FACET_COLLECTOR,
        // FACET_STARTING_VIGOR, FACET_STARTING_FORTUNE and FACET_RECUPERATE are the other entries
        // given 0 in that position.
        m.put(FACET_LINGERING_VIGOR, new FacetEntry(
                FACET_LINGERING_VIGOR, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.12f, false),
                0, null, false));

        // COMBAT - stat boosts
        m.put(FACET_HONED_EDGE, new FacetEntry(
                FACET_HONED_EDGE, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.StatBoostEffect(Map.of("atk", 1)),
                2, null, false));
        // Each single-stat boost pairs one stat key and an increment with a grouping string. atk
        // and spa pair with offense, def and spd with defense, and spe with tempo, and every later
        // single-stat entry follows the same pairing.
        m.put(FACET_FOCUSED_MIND, new FacetEntry(
                FACET_FOCUSED_MIND, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.StatBoostEffect(Map.of("spa", 1)),
                2, null, false));
        m.put(FACET_IRON_GUARD, new FacetEntry(
                FACET_IRON_GUARD, FacetCategory.COMBAT, "defense",
                new FacetEffectSpec.StatBoostEffect(Map.of("def", 1)),
                2, null, false));
        m.put(FACET_WARDING_AURA, new FacetEntry(
                FACET_WARDING_AURA, FacetCategory.COMBAT, "defense",
                new FacetEffectSpec.StatBoostEffect(Map.of("spd", 1)),
                2, null, false));
        m.put(FACET_QUICKSTEP, new FacetEntry(
                FACET_QUICKSTEP, FacetCategory.COMBAT, "tempo",
                new FacetEffectSpec.StatBoostEffect(Map.of("spe", 1)),
                2, null, false));
        // Same stat and string as FACET_HONED_EDGE, but with an increment of 2 instead of 1, the
        // integer 1 instead of 2, and FacetRarity.RARE.
        m.put(FACET_BATTLE_FURY, new FacetEntry(
                FACET_BATTLE_FURY, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.StatBoostEffect(Map.of("atk", 2)),
                1, null, false, FacetRarity.RARE));

        // COMBAT - damage multipliers
        m.put(FACET_TYPE_ADVANTAGE, new FacetEntry(
                FACET_TYPE_ADVANTAGE, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.DamageMultiplierEffect(1.25f, FacetEffectSpec.DamagePredicate.SUPER_EFFECTIVE),
                1, null, false, FacetRarity.RARE));
        // Applies 1.15f under DamagePredicate.UNCONDITIONAL and is EPIC. FACET_TYPE_ADVANTAGE
        // applies the larger 1.25f only under SUPER_EFFECTIVE and is RARE.
        m.put(FACET_GIANT_SLAYER, new FacetEntry(
                FACET_GIANT_SLAYER, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.DamageMultiplierEffect(1.15f, FacetEffectSpec.DamagePredicate.UNCONDITIONAL),
                1, null, false, FacetRarity.EPIC));

        // COMBAT - critical focus
        m.put(FACET_CRITICAL_FOCUS, new FacetEntry(
                FACET_CRITICAL_FOCUS, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.CriticalRatioEffect(1),
                1, null, false, FacetRarity.RARE, 2, null));

        // ECONOMY
        m.put(FACET_FREE_SPIRIT, new FacetEntry(
                FACET_FREE_SPIRIT, FacetCategory.ECONOMY, "cheers",
                new FacetEffectSpec.CheerCostEffect(0f),
                1, null, false, FacetRarity.COMMON, 1, null));
        // The ten-argument form adds a rarity, an integer and a string after the boolean. Here the
        // string is null, as it is for every ten-argument entry except the three that pass
        // anomaly_risk.
        m.put(FACET_THRIFTY, new FacetEntry(
                FACET_THRIFTY, FacetCategory.ECONOMY, "reroll",
                new FacetEffectSpec.RerollCostEffect(5),
                1, null, false, FacetRarity.COMMON, 1, null));
        // The loot multipliers in this registry run 1.0f for COLLECTOR, 1.20f for
        // STARTING_FORTUNE, 1.25f for PROSPECTOR, 1.5f for MOTHERLODE (RARE) and 1.75f for
        // TREASURE_HUNTER (EPIC).
        m.put(FACET_PROSPECTOR, new FacetEntry(
                FACET_PROSPECTOR, FacetCategory.ECONOMY, "loot",
                new FacetEffectSpec.LootMultiplierEffect(1.25f),
                1, null, false));
        m.put(FACET_MOTHERLODE, new FacetEntry(
                FACET_MOTHERLODE, FacetCategory.ECONOMY, "loot",
                new FacetEffectSpec.LootMultiplierEffect(1.5f),
                1, null, false, FacetRarity.RARE));
        m.put(FACET_COLLECTOR, new FacetEntry(
                FACET_COLLECTOR, FacetCategory.ECONOMY, "loot",
                new FacetEffectSpec.LootMultiplierEffect(1.0f),
                0, null, false));

        // META
        m.put(FACET_HIGH_STAKES, new FacetEntry(
                FACET_HIGH_STAKES, FacetCategory.META, "meta",
                new FacetEffectSpec.AnomalyRollModifierEffect(1, 30, 0, 0),
                1, RiftTier.UNSTABLE, false, FacetRarity.RARE, 1, "anomaly_risk"));
        // FACET_HIGH_STAKES, this entry and FACET_OVERCLOCK are the only entries given a non-null
        // RiftTier, and the only ones given the string anomaly_risk. The other two name UNSTABLE,
        // while this one names VOLATILE and is EPIC.
        m.put(FACET_DOUBLE_OR_NOTHING, new FacetEntry(
                FACET_DOUBLE_OR_NOTHING, FacetCategory.META, "meta",
                new FacetEffectSpec.AnomalyRollModifierEffect(2, 60, 0, 0),
                1, RiftTier.VOLATILE, false, FacetRarity.EPIC, 1, "anomaly_risk"));
        // Uses FacetCategory.ECONOMY although it sits after the META entries. Category comes only
        // from this argument, not from where the put is placed.
        m.put(FACET_TREASURE_HUNTER, new FacetEntry(
                FACET_TREASURE_HUNTER, FacetCategory.ECONOMY, "loot",
                new FacetEffectSpec.LootMultiplierEffect(1.75f),
                1, null, false, FacetRarity.EPIC));

        // The starting-named entries are ordinary seven-argument entries that pass false for the
        // boolean like every other put here. FACET_STARTING_EDGE and FACET_STARTING_GUARD repeat
        // the exact effect, string and integer of FACET_HONED_EDGE and FACET_IRON_GUARD, so each
        // pair is two distinct ids with identical arguments.
        m.put(FACET_STARTING_VIGOR, new FacetEntry(
                FACET_STARTING_VIGOR, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.20f, true),
                0, null, false));
        m.put(FACET_STARTING_EDGE, new FacetEntry(
                FACET_STARTING_EDGE, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.StatBoostEffect(Map.of("atk", 1)),
                2, null, false));
        m.put(FACET_STARTING_GUARD, new FacetEntry(
                FACET_STARTING_GUARD, FacetCategory.COMBAT, "defense",
                new FacetEffectSpec.StatBoostEffect(Map.of("def", 1)),
                2, null, false));
        m.put(FACET_STARTING_FORTUNE, new FacetEntry(
                FACET_STARTING_FORTUNE, FacetCategory.ECONOMY, "loot",
                new FacetEffectSpec.LootMultiplierEffect(1.20f),
                0, null, false));

        // Repeats the arguments of FACET_WARDING_AURA under a different id. FACET_BULWARK likewise
        // repeats FACET_IRON_GUARD.
        m.put(FACET_STEADY_HAND, new FacetEntry(
                FACET_STEADY_HAND, FacetCategory.COMBAT, "defense",
                new FacetEffectSpec.StatBoostEffect(Map.of("spd", 1)),
                2, null, false));
        m.put(FACET_SWIFT_CURRENT, new FacetEntry(
                FACET_SWIFT_CURRENT, FacetCategory.COMBAT, "tempo",
                new FacetEffectSpec.StatBoostEffect(Map.of("spe", 2)),
                1, null, false, FacetRarity.RARE));
        // Map.of with two pairs gives no guaranteed iteration order, so atk is not promised to
        // come before def when the boosts are read.
        m.put(FACET_BALANCED_STANCE, new FacetEntry(
                FACET_BALANCED_STANCE, FacetCategory.COMBAT, "mixed",
                new FacetEffectSpec.StatBoostEffect(Map.of("atk", 1, "def", 1)),
                1, null, false));
        m.put(FACET_ARCANE_FOCUS, new FacetEntry(
                FACET_ARCANE_FOCUS, FacetCategory.COMBAT, "offense",
                new FacetEffectSpec.StatBoostEffect(Map.of("spa", 2)),
                1, null, false, FacetRarity.RARE));
        m.put(FACET_RECUPERATE, new FacetEntry(
                FACET_RECUPERATE, FacetCategory.SUSTAIN, "heal",
                new FacetEffectSpec.BetweenStageHealEffect(0.15f, false),
                0, null, false));
        // Unlike the other two anomaly_risk entries, its last two AnomalyRollModifierEffect
        // arguments are non-zero, and its first is 0.
        m.put(FACET_OVERCLOCK, new FacetEntry(
                FACET_OVERCLOCK, FacetCategory.META, "meta",
                new FacetEffectSpec.AnomalyRollModifierEffect(0, 10, 1, 1),
                1, RiftTier.UNSTABLE, false, FacetRarity.RARE, 1, "anomaly_risk"));

        // Defense, risk/reward, and utility facets.
        // BULWARK is a straight defense stat boost; RECKLESS buffs atk at the
        // cost of def; GLASS_CANNON is the SPA variant. CLEAN_SLATE cures,
        // RALLYING_SPIRIT raises Cheer capacity, RIFT_WARD wards against a
        // status, and FLAWLESS_FORTUNE grants a conditional loot bonus when
        // no life was spent.
        m.put(FACET_BULWARK, new FacetEntry(
                FACET_BULWARK, FacetCategory.COMBAT, "defense",
                new FacetEffectSpec.StatBoostEffect(Map.of("def", 1)),
                2, null, false));
        // A negative increment sits in the same map as the gain, so one StatBoostEffect carries
        // both the +2 atk and the -1 def.
        m.put(FACET_RECKLESS, new FacetEntry(
                FACET_RECKLESS, FacetCategory.COMBAT, "curse",
                new FacetEffectSpec.StatBoostEffect(Map.of("atk", 2, "def", -1)),
                1, null, false, FacetRarity.RARE));
        // Same shape as FACET_RECKLESS, moved onto spa and spd, with the same curse string and
        // RARE rarity.
        m.put(FACET_GLASS_CANNON, new FacetEntry(
                FACET_GLASS_CANNON, FacetCategory.COMBAT, "curse",
                new FacetEffectSpec.StatBoostEffect(Map.of("spa", 2, "spd", -1)),
                1, null, false, FacetRarity.RARE));
        m.put(FACET_CLEAN_SLATE, new FacetEntry(
                FACET_CLEAN_SLATE, FacetCategory.SUSTAIN, "cleanse",
                new FacetEffectSpec.CureEffect(),
                1, null, false, FacetRarity.COMMON, 1, null));
        // The integer after the rarity is 2 here and for CRITICAL_FOCUS and FLAWLESS_FORTUNE, and
        // 1 for the other ten-argument entries.
        m.put(FACET_RALLYING_SPIRIT, new FacetEntry(
                FACET_RALLYING_SPIRIT, FacetCategory.ECONOMY, "cheer_capacity",
                new FacetEffectSpec.CheerCapacityEffect(1),
                1, null, false, FacetRarity.COMMON, 2, null));
        m.put(FACET_RIFT_WARD, new FacetEntry(
                FACET_RIFT_WARD, FacetCategory.COMBAT, "ward",
                new FacetEffectSpec.StatusWardEffect(1),
                1, null, false, FacetRarity.RARE, 1, null));
        // The only ConditionalLootEffect. Its 1.25f comes with LootCondition.NO_LIFE_SPENT,
        // whereas PROSPECTOR's 1.25f LootMultiplierEffect carries no condition.
        m.put(FACET_FLAWLESS_FORTUNE, new FacetEntry(
                FACET_FLAWLESS_FORTUNE, FacetCategory.ECONOMY, "conditional_loot",
                new FacetEffectSpec.ConditionalLootEffect(1.25f,
                        FacetEffectSpec.LootCondition.NO_LIFE_SPENT),
                1, null, false, FacetRarity.RARE, 2, null));

        // Only the unmodifiable wrapper is stored, and the local m is never exposed, so the
        // registry cannot change after class initialisation.
        REGISTRY = Collections.unmodifiableMap(m);
    }

    /**
     * An id with no entry, including null, gives Optional.empty rather than an exception, because
     * LinkedHashMap.get returns null for both.
     */
    public static Optional<FacetEntry> get(class_2960 id) {
        return Optional.ofNullable(REGISTRY.get(id));
    }

    /**
     * List.copyOf returns an unmodifiable snapshot of all thirty-eight entries in put order.
     */
    public static List<FacetEntry> all() {
        return List.copyOf(REGISTRY.values());
    }

    /**
     * Streams the values afresh on every call, in put order. Collectors.toList promises no
     * particular mutability, so callers should not rely on changing the returned list.
     */
    public static List<FacetEntry> candidates() {
        return REGISTRY.values().stream()
                .filter(e -> !e.startingOnly())
                .collect(Collectors.toList());
    }

    private FacetRegistry() {}
}
