// Stand-in for Cobblemon's com.cobblemon.mod.common.CobblemonEntities: not the real mod; only what the mod calls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Cobblemon's entity types, registered in the entity-type registry when this class loads. */
public final class CobblemonEntities {
    public static final class_1299<PokemonEntity> POKEMON = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("cobblemon", "pokemon"),
            class_1299.class_1300.<PokemonEntity>method_5903(PokemonEntity::new, class_1311.field_17715)
                    .method_17687(0.7F, 1.0F).method_5905("pokemon"));
    public static final class_1299<EmptyPokeBallEntity> EMPTY_POKEBALL = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("cobblemon", "empty_pokeball"),
            class_1299.class_1300.<EmptyPokeBallEntity>method_5903(EmptyPokeBallEntity::new, class_1311.field_17715)
                    .method_17687(0.25F, 0.25F).method_5905("empty_pokeball"));

    private CobblemonEntities() {}
}
