// Stand-in for Cobblemon's com.cobblemon.mod.common.pokeball.PokeBall: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

/** A kind of poké ball. */
public class PokeBall {
    private final class_2960 name;

    public PokeBall(class_2960 name) { this.name = name; }

    @Override public String toString() { return name.toString(); }
}
