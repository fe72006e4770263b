// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.stats.Stat: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    /** The stat's id in Showdown's protocol: hp, atk, def, spa, spd, spe, accuracy, evasion. */
    String getShowdownId();
}
