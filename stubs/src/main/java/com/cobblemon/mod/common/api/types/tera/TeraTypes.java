// Stand-in for Cobblemon's com.cobblemon.mod.common.api.types.tera.TeraTypes: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.types.tera;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

/** Kotlin object: the 18 elemental tera types plus stellar. */
public final class TeraTypes {
    public static final TeraTypes INSTANCE = new TeraTypes();
    private static final String[] NAMES = {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
            "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy", "stellar"};
    private static Map<String, TeraType> byName;

    private TeraTypes() {}

    private static synchronized Map<String, TeraType> all() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            for (String n : NAMES) byName.put(n, new TeraType(class_2960.method_60655("cobblemon", n)));
        }
        return byName;
    }

    /** The tera type named "fire" or "cobblemon:fire", or null. */
    public static TeraType get(String name) {
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("cobblemon:")) n = n.substring("cobblemon:".length());
        return all().get(n);
    }

    /** The tera type matching a Pokémon's primary elemental type (what a new Pokémon starts with). */
    public static TeraType forElementalType(com.cobblemon.mod.common.api.types.ElementalType type) {
        return get(type.getName());
    }
}
