// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.PokemonStats (base of IVs and EVs): not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PokemonStats {
    private final Map<Stat, Integer> values = new LinkedHashMap<>();
    private final int acceptableMax;

    protected PokemonStats(int acceptableMax) { this.acceptableMax = acceptableMax; }

    /** Sets a stat's value, clamped to 0..the acceptable maximum (31 for IVs, 252 for EVs). */
    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(acceptableMax, value)));
    }

    /** The stored value, or null when unset. */
    public Integer get(Stat stat) {
        return values.get(stat);
    }

    /** The stored value, or 0 when unset. */
    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }
}
