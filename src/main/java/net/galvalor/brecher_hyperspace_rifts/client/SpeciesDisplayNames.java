package net.galvalor.brecher_hyperspace_rifts.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Resolves a Pokémon species id to its localized display name, with a small client-side cache.
 * Unknown species fall back to a title-cased path segment; unparsable ids render as given.
 */
public final class SpeciesDisplayNames {
    /**
     * Keyed by the raw id string. Only species that resolved are stored, so misses are looked up
     * again on every call.
     */
    private static final Map<String, class_2561> CACHE = new HashMap<>();

    private SpeciesDisplayNames() {
    }

    public static class_2561 resolve(String speciesId) {
        class_2561 cached = CACHE.get(speciesId);
        if (cached != null) {
            return cached;
        }
        try {
            class_2960 rl = class_2960.method_60654(speciesId);
            Species species = PokemonSpecies.getByIdentifier(rl);
            if (species != null) {
                class_2561 name = species.getTranslatedName();
                CACHE.put(speciesId, name);
                return name;
            }
            // Unknown species are not cached, so a species that registers later resolves on a
            // following call.
            return class_2561.method_43470(prettify(rl.method_12832()));
        } catch (Exception e) {
            // An id that fails to parse is shown exactly as given and is not cached.
            return class_2561.method_43470(speciesId);
        }
    }

    /** Title-case a snake_case species path, e.g. {@code "mr_mime"} -> {@code "Mr Mime"}. */
    private static String prettify(String path) {
        StringBuilder sb = new StringBuilder(path.length());
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // A path of only underscores, e.g. "__", yields no words and is returned unchanged.
        return sb.length() == 0 ? path : sb.toString();
    }

    /** Drop the cache so species re-resolve. */
    public static void clearCache() {
        CACHE.clear();
    }
}
