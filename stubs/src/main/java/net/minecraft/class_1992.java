// Stand-in for Minecraft's net.minecraft.world.biome.source.FixedBiomeSource (intermediary class_1992): not the real game; only what the mod calls.
package net.minecraft;

/** A biome source that answers one biome everywhere. */
public class class_1992 {
    private final class_6880<class_1959> biome;

    public class_1992(class_6880<class_1959> biome) {
        this.biome = biome;
    }

    /** getBiome at quart coordinates: always the fixed biome. */
    public class_6880<class_1959> getBiome(int biomeX, int biomeY, int biomeZ) {
        return biome;
    }
}
