package net.galvalor.brecher_hyperspace_rifts.client.screen;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetEffectSpec;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetEntry;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRarity;
import net.galvalor.brecher_hyperspace_rifts.incursion.facet.FacetRegistry;

/**
 * Presentation helpers for facets (colour, tooltip, short effect blurb).
 *
 * String-in API: accepts the facet id as a String (e.g.
 * "brecher_hyperspace_rifts:cheer_heal") and resolves everything
 * from the {@link FacetRegistry}. Entries missing from the registry
 * degrade to a neutral grey rendering with a label derived from the path.
 */
public final class FacetDisplay {

    private FacetDisplay() {}

    /** Category roles for colouring, derived from the facet's effect spec. */
    private record CategoryStyle(int color) {}
    private static final CategoryStyle SUSTAIN   = new CategoryStyle(0x66DD88);   // green
    private static final CategoryStyle COMBAT    = new CategoryStyle(0x66AAFF);   // blue
    private static final CategoryStyle ECONOMY   = new CategoryStyle(0xFFCC44);   // gold
    private static final CategoryStyle RISK      = new CategoryStyle(0xCC88FF);   // violet
    private static final CategoryStyle NEUTRAL   = new CategoryStyle(0xCCCCCC);

    /** Resolve a facet id string to its authored {@link FacetEntry}, if any. */
    private static Optional<FacetEntry> entry(String idStr) {
        // Null or empty ids resolve to nothing, so callers fall back to NEUTRAL colour and COMMON
        // rarity.
        if (idStr == null || idStr.isEmpty()) return Optional.empty();
        // A null id means the string did not parse; it is treated the same as an unregistered
        // facet.
        class_2960 id = class_2960.method_12829(idStr);
        return id == null ? Optional.empty() : FacetRegistry.get(id);
    }

    /** Path segment of a facet id string (everything after the colon, or the whole string). */
    private static String path(String idStr) {
        int colon = idStr.indexOf(':');
        // Only the first colon splits: "ns:facet_x" gives "facet_x", and a string with no colon is
        // returned whole.
        return colon >= 0 ? idStr.substring(colon + 1) : idStr;
    }

    /** Title-cases an id-path (e.g. {@code "facet_suture_node"} → {@code "Suture Node"}). */
    private static String prettify(String path) {
        String p = path.startsWith("facet_") ? path.substring("facet_".length()) : path;
        StringBuilder sb = new StringBuilder();
        for (String part : p.split("_")) {
            // Doubled, leading or trailing underscores leave empty parts, which are skipped rather
            // than producing extra spaces.
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // If nothing is left after stripping the prefix (e.g. "facet_"), the raw path is shown
        // instead of an empty name.
        return sb.length() == 0 ? path : sb.toString();
    }

    private static CategoryStyle styleOf(String idStr) {
        // There is no default branch, so this switch must cover every effect type; a new
        // FacetEffectSpec type needs a case here and in shortDesc or the build fails. Ids with no
        // registry entry get NEUTRAL.
        return entry(idStr).map(e -> switch (e.effectSpec()) {
            case FacetEffectSpec.BetweenStageHealEffect h    -> SUSTAIN;
            case FacetEffectSpec.CureEffect c                -> SUSTAIN;
            case FacetEffectSpec.StatBoostEffect s           -> COMBAT;
            case FacetEffectSpec.DamageMultiplierEffect d    -> COMBAT;
            case FacetEffectSpec.CriticalRatioEffect c       -> COMBAT;
            case FacetEffectSpec.StatusWardEffect s          -> COMBAT;
            case FacetEffectSpec.CheerCostEffect c           -> ECONOMY;
            case FacetEffectSpec.RerollCostEffect r          -> ECONOMY;
            case FacetEffectSpec.CheerCapacityEffect c       -> ECONOMY;
            case FacetEffectSpec.LootMultiplierEffect l      -> ECONOMY;
            case FacetEffectSpec.ConditionalLootEffect c     -> ECONOMY;
            case FacetEffectSpec.AnomalyRollModifierEffect a -> RISK;
        }).orElse(NEUTRAL);
    }

    /**
     * The facet's display name. Localised via {@code brecher_hyperspace_rifts.facet.<path>.name}
     * when a translation exists; otherwise a title-cased fallback derived from the id path
     * so facets without an authored lang key still read as a proper noun, not raw
     * snake_case.
     */
    public static class_2561 name(String idStr) {
        String key = "brecher_hyperspace_rifts.facet." + path(idStr) + ".name";
        // The translatable text is used only when the key exists; otherwise a literal title-cased
        // name is shown.
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : class_2561.method_43470(prettify(path(idStr)));
    }

    /**
     * The category colour as a packed RGB int, so callers that render the
     * name themselves can use the same hue as {@link #coloredName}.
     */
    public static int categoryColor(String idStr) {
        return styleOf(idStr).color();
    }

    /** The facet name wrapped in its category colour (no description/rarity suffix). */
    public static class_2561 coloredName(String idStr) {
        int color = categoryColor(idStr);
        // Styling is applied to a copy so the returned component can be restyled without affecting
        // the name text.
        return name(idStr).method_27661()
            .method_27694(s -> s.method_27703(class_5251.method_27717(color)));
    }

    /**
     * Rarity glyph: common is unadorned; rare carries a blue ◆, epic an amber ★.
     */
    public static class_2561 rarityMark(String idStr) {
        // An unknown facet counts as COMMON, so it gets no glyph.
        FacetRarity rarity = entry(idStr).map(FacetEntry::rarity).orElse(FacetRarity.COMMON);
        return switch (rarity) {
            case COMMON -> class_2561.method_43473();
            // The trailing space separates the glyph from whatever text follows it.
            case RARE   -> class_2561.method_43470("\u25C6 ").method_27694(s -> s.method_27703(class_5251.method_27717(0x66AAFF)));
            case EPIC   -> class_2561.method_43470("\u2605 ").method_27694(s -> s.method_27703(class_5251.method_27717(0xFFCC44)));
        };
    }

    /**
     * Rarity stated in words (e.g. "Epic"), via the
     * {@code brecher_hyperspace_rifts.facet.rarity.<rarity>} lang key.
     */
    public static class_2561 rarityLabel(String idStr) {
        FacetRarity rarity = entry(idStr).map(FacetEntry::rarity).orElse(FacetRarity.COMMON);
        return class_2561.method_43471("brecher_hyperspace_rifts.facet.rarity." + rarity.name().toLowerCase(Locale.ROOT));
    }

    /** Canonical display order for the five stats (Atk · Def · SpA · SpD · Spe). */
    private static final List<String> STAT_ORDER = List.of("atk", "def", "spa", "spd", "spe");

    /**
     * A short, one-line description of what the facet does — actual numbers, no flavour.
     */
    public static Optional<class_2561> shortDesc(String idStr) {
        return entry(idStr).map(e -> switch (e.effectSpec()) {
            case FacetEffectSpec.BetweenStageHealEffect h -> class_2561.method_43469(
                    h.appliesToLeadOnly()
                            ? "brecher_hyperspace_rifts.facet.short.heal_lead"
                            : "brecher_hyperspace_rifts.facet.short.heal_party",
                    Math.round(h.healFraction() * 100));
            case FacetEffectSpec.StatBoostEffect s -> statBoostShort(s);
            case FacetEffectSpec.DamageMultiplierEffect d -> class_2561.method_43469(
                    d.predicate() == FacetEffectSpec.DamagePredicate.SUPER_EFFECTIVE
                            ? "brecher_hyperspace_rifts.facet.short.super_effective_damage"
                            : "brecher_hyperspace_rifts.facet.short.damage",
                    Math.round((d.damageMultiplier() - 1.0f) * 100));
            case FacetEffectSpec.CriticalRatioEffect c -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.critical", c.bonusStages());
            case FacetEffectSpec.CheerCostEffect c -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.cost", Math.round((1.0f - c.factor()) * 100), "cheers");
            case FacetEffectSpec.RerollCostEffect c -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.reroll_cost", c.dustCost());
            case FacetEffectSpec.LootMultiplierEffect l -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.loot", Math.round((l.lootMultiplier() - 1.0f) * 100));
            case FacetEffectSpec.AnomalyRollModifierEffect a -> anomalyShort(a);
            case FacetEffectSpec.CureEffect c -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.facet.short.cure");
            case FacetEffectSpec.CheerCapacityEffect c -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.cheer_capacity", c.extraCheers());
            case FacetEffectSpec.StatusWardEffect s -> class_2561.method_43471(
                    "brecher_hyperspace_rifts.facet.short.status_ward");
            case FacetEffectSpec.ConditionalLootEffect c -> class_2561.method_43469(
                    "brecher_hyperspace_rifts.facet.short.conditional_loot",
                    Math.round((c.bonusMultiplier() - 1.0f) * 100));
        });
    }

    private static class_2561 anomalyShort(FacetEffectSpec.AnomalyRollModifierEffect effect) {
        // Effects that require scalable selections read as Overclock; plain boosts
        // read as extra anomaly slots.
        if (effect.requiredScalableSelections() > 0) {
            return class_2561.method_43469("brecher_hyperspace_rifts.facet.short.overclock", effect.bonusRanks());
        }
        return class_2561.method_43469("brecher_hyperspace_rifts.facet.short.anomaly", effect.extraSlots());
    }

    private static class_2561 statBoostShort(FacetEffectSpec.StatBoostEffect s) {
        StringBuilder sb = new StringBuilder();
        // Known stats come first in STAT_ORDER order; any other keys follow in the map's iteration
        // order. A stat absent from the map yields null and is skipped.
        for (String stat : STAT_ORDER) appendStat(sb, stat, s.playerStatBoosts().get(stat));
        for (Map.Entry<String, Integer> e : s.playerStatBoosts().entrySet()) {
            // The contains check keeps a known stat from being listed twice.
            if (!STAT_ORDER.contains(e.getKey())) appendStat(sb, e.getKey(), e.getValue());
        }
        return class_2561.method_43469("brecher_hyperspace_rifts.facet.short.stat_boost", sb.toString());
    }

    private static void appendStat(StringBuilder sb, String showdownId, Integer stages) {
        // A zero or missing boost is left out, so a spec with only zero boosts produces an empty
        // list argument.
        if (stages == null || stages == 0) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(stagePercent(stages)).append(' ').append(statLabelLong(showdownId));
    }

    /**
     * A boost/drop in percent of the affected stat, derived from the Showdown
     * stage formula (×(2+s)/2 up, ×2/(2−s) down).
     */
    private static String stagePercent(int stages) {
        // Stage multiplier worked through: +1 gives 3/2 (+50%), +2 gives 2 (+100%), −1 gives 2/3
        // (−33%), −2 gives 1/2 (−50%). Negative results carry their own minus sign, and zero never
        // reaches here because appendStat skips it.
        double mult = stages >= 0 ? (2.0 + stages) / 2.0 : 2.0 / (2.0 - stages);
        long pct = Math.round((mult - 1.0) * 100.0);
        return (pct > 0 ? "+" : "") + pct + "%";
    }

    /** Friendly, whole-word name for a Showdown stat id (for the effect summary). */
    private static String statLabelLong(String showdownId) {
        String key = "brecher_hyperspace_rifts.stat." + showdownId + ".long";
        // If there is no long label, this falls back to the short label and then to the raw stat
        // id.
        return class_1074.method_4663(key) ? class_1074.method_4662(key) : statLabel(showdownId);
    }

    /** Short display name for a Showdown stat id. */
    private static String statLabel(String showdownId) {
        String key = "brecher_hyperspace_rifts.stat." + showdownId;
        return class_1074.method_4663(key) ? class_1074.method_4662(key) : showdownId;
    }

    /**
     * Tooltip: colored name + bracketed rarity label, followed by the facet's
     * description line when a {@code .desc} translation exists.
     */
    public static class_2561 tooltip(String idStr) {
        // The style is resolved once and reused for the name colour.
        CategoryStyle st = styleOf(idStr);
        class_5250 t = name(idStr).method_27661()
                .method_27694(s -> s.method_27703(class_5251.method_27717(st.color())))
                .method_10852(class_2561.method_43470(" [").method_27692(class_124.field_1080))
                .method_10852(rarityLabel(idStr).method_27661().method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("]").method_27692(class_124.field_1080));
        String descKey = "brecher_hyperspace_rifts.facet." + path(idStr) + ".desc";
        // The description line is only added when its translation exists, so facets without one
        // show just the name and rarity.
        if (class_1074.method_4663(descKey)) {
            t.method_10852(class_2561.method_43470("\n")).method_10852(
                    class_2561.method_43471(descKey).method_27692(class_124.field_1068));
        }
        return t;
    }
}
