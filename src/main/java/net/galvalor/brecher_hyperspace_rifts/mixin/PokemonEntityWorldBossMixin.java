/*
 * Adds a Boolean world-boss marker to Cobblemon Pokémon entities as synchronised entity data. The
 * marker is defined with a default of false and is read and written through
 * IBrecherWorldBossEntity.
 */
package net.galvalor.brecher_hyperspace_rifts.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.galvalor.brecher_hyperspace_rifts.duck.IBrecherWorldBossEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds a synced world-boss flag to Pokémon entities. */
@Mixin(PokemonEntity.class)
public abstract class PokemonEntityWorldBossMixin implements IBrecherWorldBossEntity {
    /**
     * A single static key, registered once against PokemonEntity and shared by every instance.
     */
    @Unique
    private static final class_2940<Boolean> bhr_world_boss =
            class_2945.method_12791(PokemonEntity.class, class_2943.field_13323);

    /**
     * Added at TAIL of defineSynchedData, so the key gets its default of false after the entity's
     * own entries are defined.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void bhr_defineWorldBossMarker(class_2945.class_9222 builder, CallbackInfo ci) {
        builder.method_56912(bhr_world_boss, false);
    }

    @Override public boolean bhr_isWorldBoss() {
        return ((PokemonEntity)(Object)this).method_5841().method_12789(bhr_world_boss);
    }

    /**
     * Writes go through the entity's synced data, so the flag follows that data's syncing rather
     * than living in a separate field.
     */
    @Override public void bhr_setWorldBoss(boolean worldBoss) {
        ((PokemonEntity)(Object)this).method_5841().method_12778(bhr_world_boss, worldBoss);
    }
}
