// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.EVs: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
    public EVs() { super(252); }
}
