package net.galvalor.brecher_hyperspace_rifts.incursion.anomaly;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * The boss outputs the anomaly roller reasons over: species, types, ability and theme tags.
 * {@link #EMPTY} is the context with no boss information.
 */
public record BossRollContext(
    @Nullable class_2960 species,
    List<String> types,
    @Nullable String ability,
    Set<String> themeTags) {

    /** Everything-null/empty context. */
    public static final BossRollContext EMPTY =
        new BossRollContext(null, List.of(), null, Set.of());

    public BossRollContext {
        // Null types become an empty list, so gate checks such as Collections.disjoint never see
        // null.
        types = types == null ? List.of() : List.copyOf(types);
        // sorted, unmodifiable copy of the theme tags
        themeTags = canonicalSortedSet(themeTags);
    }

    private static Set<String> canonicalSortedSet(@Nullable Set<String> in) {
        if (in == null || in.isEmpty()) {
            return Collections.emptySet();
        }
        // TreeSet sorts the tags and rejects a null tag. LinkedHashSet keeps that sorted order on
        // iteration. Null or empty input gives an empty set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(new TreeSet<>(in)));
    }

    /** Boss species, or {@code null} when unknown (always {@code null} for {@link #EMPTY}). */
    @Nullable public class_2960 species() { return species; }
    /** Boss ability, or {@code null} when unknown (always {@code null} for {@link #EMPTY}). */
    @Nullable public String ability() { return ability; }
}
