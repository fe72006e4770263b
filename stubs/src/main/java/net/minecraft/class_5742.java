// Stand-in for Minecraft's net.minecraft.world.biome.source.BiomeCoords (intermediary class_5742): not the real game; only what the mod calls.
package net.minecraft;

public final class class_5742 {
    private class_5742() {
    }

    /** fromBlock: block coordinate to biome (quart) coordinate. */
    public static int method_33100(int blockCoord) {
        return blockCoord >> 2;
    }
}
