// Stand-in for Minecraft's net.minecraft.world.chunk.ChunkSection (intermediary class_2826): not the real game; only what the mod calls.
package net.minecraft;

/** A 16x16x16 part of a chunk: block states and biomes. */
public class class_2826 {
    private final class_2841<class_2680> blockStates;
    private final class_2841<class_6880<class_1959>> biomes;
    private int nonEmptyBlockCount;

    public class_2826(class_2841<class_2680> blockStates, class_2841<class_6880<class_1959>> biomes) {
        this.blockStates = blockStates;
        this.biomes = biomes;
        method_12253();
    }

    /** Block state at local coordinates (0..15). */
    public class_2680 getBlockState(int x, int y, int z) {
        return blockStates.get(x, y, z);
    }

    /** Sets a block state at local coordinates and returns the old one. */
    public class_2680 setBlockState(int x, int y, int z, class_2680 state) {
        class_2680 old = blockStates.set(x, y, z, state);
        if (!old.method_26215()) nonEmptyBlockCount--;
        if (!state.method_26215()) nonEmptyBlockCount++;
        return old;
    }

    /** Biome at local quart coordinates (0..3). */
    public class_6880<class_1959> getBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    /** isEmpty: no non-air block. */
    public boolean method_38292() {
        return nonEmptyBlockCount == 0;
    }

    /** calculateCounts: recounts the non-air blocks. */
    public void method_12253() {
        int count = 0;
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (!blockStates.get(x, y, z).method_26215()) count++;
                }
            }
        }
        nonEmptyBlockCount = count;
    }
}
