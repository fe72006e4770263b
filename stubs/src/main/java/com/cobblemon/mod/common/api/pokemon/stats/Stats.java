// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.stats.Stats: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public enum Stats implements Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe"),
    ACCURACY("accuracy"), EVASION("evasion");

    /** Kotlin companion: {@code Stats.Companion.getPERMANENT()}, {@code Stats.Companion.getStat(id)}. */
    public static final Companion Companion = new Companion();

    private final String showdownId;

    Stats(String showdownId) { this.showdownId = showdownId; }

    @Override public String getShowdownId() { return showdownId; }

    public static final class Companion {
        private static final Set<Stat> PERMANENT = Collections.unmodifiableSet(new LinkedHashSet<>(
                java.util.List.of(HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED)));

        private Companion() {}

        /** The six stats a Pokémon keeps outside battle. */
        public Set<Stat> getPERMANENT() { return PERMANENT; }

        /** Finds a stat by its Showdown id ("atk") or its name ("attack", "special_defence"); null if none. */
        public Stat getStat(String id) {
            if (id == null) return null;
            String key = id.trim().toLowerCase(Locale.ROOT);
            for (Stats s : values()) {
                if (s.showdownId.equals(key) || s.name().toLowerCase(Locale.ROOT).equals(key)) return s;
            }
            return null;
        }
    }
}
