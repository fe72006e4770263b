// Stand-in for Cobblemon's com.cobblemon.mod.common.api.abilities.Abilities: not the real mod; only what the mod calls.
// The known abilities are the "abilities" list of the stand-in data file.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.standin.StandInData;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Kotlin object: called as {@code Abilities.get(name)} and {@code Abilities.INSTANCE.get(name)}. */
public final class Abilities {
    public static final Abilities INSTANCE = new Abilities();
    private static Map<String, AbilityTemplate> byName;

    private Abilities() {}

    private static synchronized Map<String, AbilityTemplate> all() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            for (JsonElement e : StandInData.array("abilities")) {
                String n = e.getAsString().toLowerCase(Locale.ROOT);
                byName.put(n, new AbilityTemplate(n));
            }
        }
        return byName;
    }

    /** The ability template with this name (case and spaces ignored), or null. */
    public static AbilityTemplate get(String name) {
        if (name == null) return null;
        return all().get(name.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", ""));
    }
}
