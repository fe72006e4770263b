// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.Natures: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

/** Kotlin object. The 25 natures: each raises one stat by 10% and lowers one by 10% (the five on the diagonal are neutral). */
public final class Natures {
    public static final Natures INSTANCE = new Natures();
    private static final String[] NAMES = {
            "hardy", "lonely", "adamant", "naughty", "brave",
            "bold", "docile", "impish", "lax", "relaxed",
            "modest", "mild", "bashful", "rash", "quiet",
            "calm", "gentle", "careful", "quirky", "sassy",
            "timid", "hasty", "jolly", "naive", "serious"};
    private static final Stat[] ORDER = {Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
    private static Map<String, Nature> natures;

    private Natures() {}

    private static synchronized Map<String, Nature> all() {
        if (natures == null) {
            natures = new LinkedHashMap<>();
            for (int i = 0; i < NAMES.length; i++) {
                natures.put(NAMES[i], new Nature(class_2960.method_60655("cobblemon", NAMES[i]), ORDER[i / 5], ORDER[i % 5]));
            }
        }
        return natures;
    }

    /** The nature named "adamant" or "cobblemon:adamant", or null. */
    public static Nature getNature(String name) {
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("cobblemon:")) n = n.substring("cobblemon:".length());
        return all().get(n);
    }

    /** The neutral nature a new Pokémon starts with. */
    public static Nature defaultNature() { return all().get("hardy"); }
}
