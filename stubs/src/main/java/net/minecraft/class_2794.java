// Stand-in for Minecraft's net.minecraft.world.gen.chunk.ChunkGenerator (intermediary class_2794): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Fills new chunks: noise, surface, carvers, entities, in that order, as a server world asks. */
public abstract class class_2794 implements net.minecraft.world.level.chunk.ChunkGenerator { // (H10: Mojang name)
    private final class_1992 biomeSource;

    protected class_2794(class_1992 biomeSource) {
        this.biomeSource = biomeSource;
    }

    public class_1992 getBiomeSource() {
        return biomeSource;
    }

    /** getCodec */
    protected abstract MapCodec<? extends class_2794> method_28506();

    /** carve */
    public abstract void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
                                      class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep);

    /** buildSurface */
    public abstract void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk);

    /** populateEntities */
    public abstract void method_12107(class_3233 region);

    /** populateNoise */
    public abstract CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
                                                               class_5138 structureAccessor, class_2791 chunk);

    /** getWorldHeight */
    public abstract int method_12104();

    /** getSeaLevel */
    public abstract int method_16398();

    /** getMinimumY */
    public abstract int method_33730();

    /** getHeight: predicted first free Y above the column's surface. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

    /** getColumnSample */
    public abstract class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig);

    /** getDebugHudText */
    public abstract void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos);

    /** Runs the generation steps on a new chunk (what the server's chunk loading does). */
    public void generate(class_2791 chunk, long seed, class_7138 noiseConfig) {
        class_3233 region = new class_3233(chunk);
        class_5138 structures = new class_5138();
        method_12088(new class_6748(), noiseConfig, structures, chunk).join();
        method_12110(region, structures, noiseConfig, chunk);
        for (class_2893.class_2894 step : class_2893.class_2894.values()) {
            method_12108(region, seed, noiseConfig, new class_4543(), structures, chunk, step);
        }
        method_12107(region);
    }
}
