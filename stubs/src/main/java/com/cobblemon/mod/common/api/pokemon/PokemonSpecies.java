// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.PokemonSpecies: not the real mod; only what the mod calls.
// Species come from the stand-in data file stand-in-data/cobblemon_species.json (see StandInData).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.standin.StandInData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

/** Kotlin object: called both as {@code PokemonSpecies.getByIdentifier(id)} and {@code PokemonSpecies.INSTANCE.getByIdentifier(id)}. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static Map<class_2960, Species> byId;

    private PokemonSpecies() {}

    private static synchronized Map<class_2960, Species> species() {
        if (byId == null) {
            Map<class_2960, Species> out = new LinkedHashMap<>();
            JsonArray arr = StandInData.array("species");
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                String name = o.get("name").getAsString().toLowerCase(Locale.ROOT);
                JsonArray types = o.getAsJsonArray("types");
                ElementalType primary = ElementalType.of(types.get(0).getAsString());
                ElementalType secondary = types.size() > 1 ? ElementalType.of(types.get(1).getAsString()) : null;
                JsonArray bs = o.getAsJsonArray("baseStats");
                Map<Stat, Integer> base = new LinkedHashMap<>();
                int i = 0;
                for (Stat s : Stats.Companion.getPERMANENT()) base.put(s, bs.get(i++).getAsInt());
                Set<String> labels = new LinkedHashSet<>(strings(o.getAsJsonArray("labels")));
                class_2960 id = class_2960.method_60655("cobblemon", name);
                out.put(id, new Species(name, id, primary, secondary, base, labels,
                        strings(o.getAsJsonArray("abilities")), strings(o.getAsJsonArray("moves"))));
            }
            byId = Collections.unmodifiableMap(out);
        }
        return byId;
    }

    private static List<String> strings(JsonArray arr) {
        List<String> out = new ArrayList<>();
        if (arr != null) for (JsonElement e : arr) out.add(e.getAsString());
        return out;
    }

    /** The species with this identifier (e.g. cobblemon:mewtwo), or null. */
    public static Species getByIdentifier(class_2960 identifier) {
        return identifier == null ? null : species().get(identifier);
    }

    /** Every species that is implemented (all species of the stand-in data file). */
    public static Collection<Species> getImplemented() {
        // No implemented flag is checked here, unlike Cobblemon, which lists only species marked
        // as implemented.
        return species().values();
    }
}
