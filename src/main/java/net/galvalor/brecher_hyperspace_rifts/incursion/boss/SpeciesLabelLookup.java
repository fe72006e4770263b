package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * Looks up the implemented species identifier set used as the species source
 * for labeled boss-pool randomization.
 *
 * <p>Returns namespaced {@link class_2960} keys mapped to their Cobblemon
 * label strings.
 */
@FunctionalInterface
public interface SpeciesLabelLookup {
    Map<class_2960, Set<String>> implementedSpeciesLabels();

    static SpeciesLabelLookup cobblemon() {
        return () -> {
            Map<class_2960, Set<String>> out = new LinkedHashMap<>();
            PokemonSpecies species = PokemonSpecies.INSTANCE;
            // Keys keep the order of getImplemented(). A repeated identifier keeps its first
            // position but takes the later labels. Set.copyOf returns an unmodifiable copy and
            // drops duplicate labels.
            for (Species s : PokemonSpecies.getImplemented()) {
                out.put(s.getResourceIdentifier(), Set.copyOf(s.getLabels()));
            }
            return out;
        };
    }
}
