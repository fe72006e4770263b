package net.galvalor.brecher_hyperspace_rifts.arena;

import java.util.List;
import java.util.Set;

/**
 * The built-in procedural default arena {@link #procedural()}. It is eligible
 * in both pools at every tier.
 */
public final class DefaultArenas {

    /** The built-in default arena id. */
    public static final String DEFAULT_ID = "brecher_hyperspace_rifts:default";

    /**
     * Weight 1, both tags and no tier limit keep the default in every pool unless a datapack
     * overrides DEFAULT_ID.
     */
    private static final ArenaDefinition DEFAULT = new ArenaDefinition(
        DEFAULT_ID,
        null,                                   // structure == null ⇒ procedural
        1,
        Set.of(ArenaDefinition.TAG_INCURSION, ArenaDefinition.TAG_CONVERGENCE),
        Set.of(),                               // resolvable at every tier
        0,
        null,
        "builtin"
    );

    /** The default procedural arena definition. */
    public static ArenaDefinition procedural() {
        return DEFAULT;
    }

    /** All built-in definitions. */
    public static List<ArenaDefinition> all() {
        // Returns an immutable single-element list.
        return List.of(DEFAULT);
    }

    private DefaultArenas() {}
}
