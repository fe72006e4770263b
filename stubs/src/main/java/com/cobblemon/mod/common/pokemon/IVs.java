// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.IVs: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon;

public class IVs extends PokemonStats {
    public IVs() { super(31); }
}
