// Stand-in for Minecraft's net.minecraft.world.gen.chunk.FlatChunkGenerator (intermediary class_2897): not the real game; the host's overworld generator (one block filling every column up to a surface height).
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Fills every column with one block state from the world's bottom up to {@code surfaceY - 1}. */
public class class_2897 extends class_2794 {
    private final class_2680 fill;
    private final int minY;
    private final int height;
    private final int surfaceY;

    public class_2897(class_1992 biomeSource, class_2680 fill, int minY, int height, int surfaceY) {
        super(biomeSource);
        this.fill = fill;
        this.minY = minY;
        this.height = height;
        this.surfaceY = surfaceY;
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        // A unit codec that encodes nothing and always decodes to this same instance, unlike the
        // game's, which serializes the flat layer settings.
        return MapCodec.unit(this);
    }

    @Override
    public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
                             class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    @Override
    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
    }

    @Override
    public void method_12107(class_3233 region) {
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
                                                      class_5138 structureAccessor, class_2791 chunk) {
        int x0 = chunk.getPos().field_9181 << 4;
        int z0 = chunk.getPos().field_9180 << 4;
        for (int y = Math.max(minY, chunk.method_31607()); y < surfaceY; y++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockStateRaw(new class_2338(x0 + x, y, z0 + z), fill);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int method_12104() {
        return height;
    }

    @Override
    public int method_16398() {
        return surfaceY - 1;
    }

    @Override
    public int method_33730() {
        return minY;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        // The heightmap type and column are ignored here, unlike the game, which checks each layer
        // against the heightmap's block predicate.
        return Math.max(surfaceY, world.method_31607());
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        class_2680[] column = new class_2680[Math.max(0, surfaceY - minY)];
        Arrays.fill(column, fill);
        return new class_4966(minY, column);
    }

    @Override
    public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
        text.add("Flat surface Y " + surfaceY);
    }
}
