package net.galvalor.brecher_hyperspace_rifts.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Maps a species id to its primary type's hue, masked to a plain 0xRRGGBB. Unknown species get
 * {@link #DEFAULT}. Resolved colors are cached per id.
 */
public final class SpeciesTypeColors {
    /** Neutral pale blue #BFE8FF, the unknown-species fallback. */
    public static final int DEFAULT = 0xBFE8FF;

    private static final Map<String, Integer> CACHE = new HashMap<>();

    private SpeciesTypeColors() {
    }

    /** Primary-type hue for a species id (0xRRGGBB), or {@link #DEFAULT} if unresolvable. */
    public static int resolve(String speciesId) {
        Integer cached = CACHE.get(speciesId);
        if (cached != null) {
            return cached;
        }
        try {
            class_2960 rl = class_2960.method_60654(speciesId);
            Species species = PokemonSpecies.getByIdentifier(rl);
            // Unknown species are retried on each call, so they pick up a real colour once
            // registered.
            if (species == null) {
                return DEFAULT; // not cached
            }
            // The mask drops any alpha byte, e.g. 0xFF6390F0 becomes 0x6390F0.
            int rgb = species.getPrimaryType().getHue() & 0xFFFFFF;
            CACHE.put(speciesId, rgb);
            return rgb;
        } catch (Exception e) {
            // Malformed ids also fall back to DEFAULT without caching.
            return DEFAULT;
        }
    }

    /** Drop the cache so species re-resolve. */
    public static void clearCache() {
        CACHE.clear();
    }
}
