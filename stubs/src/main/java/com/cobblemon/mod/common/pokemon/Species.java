// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Species: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final class_2960 resourceIdentifier;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final Set<String> labels;
    private final List<String> abilities;
    private final List<String> moves;

    public Species(String name, class_2960 id, ElementalType primaryType, ElementalType secondaryType,
                   Map<Stat, Integer> baseStats, Set<String> labels, List<String> abilities, List<String> moves) {
        this.name = name;
        this.resourceIdentifier = id;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = Map.copyOf(baseStats);
        this.labels = Set.copyOf(labels);
        this.abilities = List.copyOf(abilities);
        this.moves = List.copyOf(moves);
    }

    public String getName() { return name; }
    public class_2960 getResourceIdentifier() { return resourceIdentifier; }
    public ElementalType getPrimaryType() { return primaryType; }
    public ElementalType getSecondaryType() { return secondaryType; }
    public Map<Stat, Integer> getBaseStats() { return baseStats; }
    public Set<String> getLabels() { return labels; }

    /** Translatable name "cobblemon.species.<name>.name". */
    public class_5250 getTranslatedName() {
        return class_2561.method_43471("cobblemon.species." + name + ".name");
    }

    /** Ability names this species can have (first is the default); used by {@link Pokemon}. */
    public List<String> abilityNames() { return abilities; }
    /** Moves a fresh Pokémon of this species knows; used by {@link Pokemon}. */
    public List<String> defaultMoves() { return moves; }

    /** A new Pokémon of this species at the given level, at full health. */
    public Pokemon create(int level) {
        Pokemon p = new Pokemon();
        p.setSpecies(this);
        java.util.Random random = new java.util.Random();
        for (Stat stat : com.cobblemon.mod.common.api.pokemon.stats.Stats.Companion.getPERMANENT()) {
            p.getIvs().set(stat, random.nextInt(32));
            p.getEvs().set(stat, 0);
        }
        p.setLevel(level);
        p.heal();
        return p;
    }

    @Override public String toString() { return resourceIdentifier.toString(); }
}
