/*
 * Immutable snapshot of a species id, its type names and base-stat total; null types become an
 * empty list.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import java.util.List;

import net.minecraft.class_2960;

/** Species metadata snapshot (species types + BST). */
public record BossSpeciesMeta(class_2960 species, List<String> types, int bst) {
    public BossSpeciesMeta {
        types = types == null ? List.of() : List.copyOf(types);
    }
}
