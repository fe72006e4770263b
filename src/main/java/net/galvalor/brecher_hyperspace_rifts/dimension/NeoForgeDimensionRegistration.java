/*
 * Registers the void chunk generator codec under the mod namespace through a deferred register
 * that is attached to the mod bus.
 */
package net.galvalor.brecher_hyperspace_rifts.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the void chunk generator codec (see
 * {@link BrecherVoidChunkGenerator}).
 */
public final class NeoForgeDimensionRegistration {

    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "brecher_hyperspace_rifts");

    static {
        // Runs when the class loads, so the void entry is queued before register(modBus) attaches
        // the register.
        CHUNK_GENERATORS.register("void", () -> BrecherVoidChunkGenerator.CODEC);
    }

    public static void register(IEventBus modBus) {
        // Must be called once with the mod bus during construction, before registry events fire.
        CHUNK_GENERATORS.register(modBus);
    }

    private NeoForgeDimensionRegistration() {}
}
