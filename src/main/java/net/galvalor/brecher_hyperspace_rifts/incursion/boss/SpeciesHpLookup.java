package net.galvalor.brecher_hyperspace_rifts.incursion.boss;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.OptionalInt;

import net.minecraft.class_2960;

/** Per-species base HP lookup. {@code OptionalInt.empty()} = unknown species - the caller must skip it
 *  rather than guess. {@link #cobblemon()} reads base HP from the loaded Cobblemon species registry. */
@FunctionalInterface
public interface SpeciesHpLookup {

    OptionalInt baseHp(class_2960 species);

    /** The boss's max health at the given level, assuming a perfect 31 IV. Empty = unknown species.
     *  Default: the HP stat formula over base HP with a 31 IV. */
    default OptionalInt leveledMaxHp(class_2960 species, int level) {
        OptionalInt base = baseHp(species);
        if (base.isEmpty()) return OptionalInt.empty();
        // Example: base 100 at level 50 gives floor((200 + 31) * 50 / 100) = 115, plus 50 + 10 =
        // 175.
        int leveled = (int) Math.floor((2.0 * base.getAsInt() + 31.0) * level / 100.0) + level + 10;
        // A non-positive result is reported as unknown rather than as zero health.
        return leveled > 0 ? OptionalInt.of(leveled) : OptionalInt.empty();
    }

    static SpeciesHpLookup cobblemon() {
        return new SpeciesHpLookup() {
            @Override
            public OptionalInt baseHp(class_2960 species) {
                Species s = PokemonSpecies.getByIdentifier(species);
                if (s == null) return OptionalInt.empty();
                Integer hp = s.getBaseStats().get(Stats.HP);
                // A missing or non-positive HP stat counts as unknown, so partition excludes the
                // species.
                return hp == null || hp <= 0 ? OptionalInt.empty() : OptionalInt.of(hp);
            }

            @Override
            public OptionalInt leveledMaxHp(class_2960 species, int level) {
                try {
                    Species cobSpecies = PokemonSpecies.getByIdentifier(species);
                    if (cobSpecies == null) return OptionalInt.empty();
                    // Builds a real Pokemon at the level with every permanent IV set to 31, so its
                    // max health matches the 31-IV contract.
                    Pokemon pokemon = cobSpecies.create(level);
                    for (Stat stat : Stats.Companion.getPERMANENT()) {
                        pokemon.getIvs().set(stat, 31);
                    }
                    int maxHp = pokemon.getMaxHealth();
                    return maxHp <= 0 ? OptionalInt.empty() : OptionalInt.of(maxHp);
                } catch (Throwable t) {
                    return SpeciesHpLookup.super.leveledMaxHp(species, level);
                }
            }
        };
    }
}
