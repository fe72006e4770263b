/*
 * Builds boss species metadata from the Cobblemon species registry: the lookup resolves an
 * identifier, collects its lowercase type names and sums its base stats into a total.
 */
package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * Resolves {@link BossSpeciesMeta} (types + base-stat total) for a species id.
 */
@FunctionalInterface
public interface SpeciesMetaLookup {

    Optional<BossSpeciesMeta> lookup(class_2960 species);

    static SpeciesMetaLookup cobblemon() {
        return species -> {
            PokemonSpecies registry = PokemonSpecies.INSTANCE;
            Species s = registry.getByIdentifier(species);
            // Unknown identifiers yield an empty Optional instead of throwing.
            if (s == null) return Optional.empty();
            List<String> types = new ArrayList<>(2);
            // Locale.ROOT keeps the lowercased type names the same whatever the default locale is.
            types.add(s.getPrimaryType().getName().toLowerCase(Locale.ROOT));
            ElementalType secondary = s.getSecondaryType();
            if (secondary != null) {
                types.add(secondary.getName().toLowerCase(Locale.ROOT));
            }
            int bst = 0;
            Map<Stat, Integer> baseStats = s.getBaseStats();
            // Only the permanent stats are summed, so six stats of 45, 49, 49, 65, 65 and 45 give
            // 318.
            for (Stat stat : Stats.Companion.getPERMANENT()) {
                Integer v = baseStats.getOrDefault(stat, 0);
                // getOrDefault still returns null when a key is present but mapped to null, so
                // that case is counted as zero here.
                bst += v == null ? 0 : v;
            }
            return Optional.of(new BossSpeciesMeta(species, types, bst));
        };
    }
}
