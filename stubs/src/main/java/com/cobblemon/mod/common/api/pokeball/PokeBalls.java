// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokeball.PokeBalls: not the real mod; only what the mod calls.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_2960;

/** Kotlin object. */
public final class PokeBalls {
    public static final PokeBalls INSTANCE = new PokeBalls();
    private static final PokeBall POKE_BALL = new PokeBall(class_2960.method_60655("cobblemon", "poke_ball"));

    private PokeBalls() {}

    public static PokeBall getPOKE_BALL() { return POKE_BALL; }
}
