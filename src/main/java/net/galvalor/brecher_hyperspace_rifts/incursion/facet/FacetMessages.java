/*
 * Builds translation keys and styled chat components for facets and synergies. The key methods
 * join a fixed brecher_hyperspace_rifts.facet prefix to parts of the id or rule. gained and
 * synergyGained then wrap that name, styled with one class_124 constant, as the single argument of
 * a fixed "gained" key. The outer component is styled with class_124.field_1065.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.facet;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Shared player-facing facet messages and translation keys.
 */
public final class FacetMessages {
    private FacetMessages() {
    }

    public static String nameKey(class_2960 facetId) {
        return "brecher_hyperspace_rifts.facet." + facetId.method_12832() + ".name";
    }

    public static class_2561 gained(class_2960 facetId) {
        class_2561 name = class_2561.method_43471(nameKey(facetId)).method_27692(class_124.field_1075);
        return class_2561.method_43469("brecher_hyperspace_rifts.facet.gained", new Object[]{name})
                .method_27692(class_124.field_1065);
    }

    /**
     * Translation key for a synergy's display name. Kept alongside
     * {@link #nameKey} so all facet/synergy copy has one home.
     */
    public static String synergyNameKey(FacetSynergy.SynergyRule rule) {
        // Example: a rule whose category constant is COMBAT with threshold 2 gives
        // brecher_hyperspace_rifts.facet.synergy.combat_2.name. Locale.ROOT keeps the lowercasing
        // the same whatever the default locale is.
        return "brecher_hyperspace_rifts.facet.synergy."
                + rule.category().name().toLowerCase(java.util.Locale.ROOT) + "_"
                + rule.threshold() + ".name";
    }

    public static class_2561 synergyGained(FacetSynergy.SynergyRule rule) {
        class_2561 name = class_2561.method_43471(synergyNameKey(rule)).method_27692(class_124.field_1060);
        return class_2561.method_43469("brecher_hyperspace_rifts.facet.synergy.gained", new Object[]{name})
                .method_27692(class_124.field_1065);
    }
}
