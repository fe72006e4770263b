// Stand-in for Minecraft's net.minecraft.world.ChunkRegion (intermediary class_3233): not the real game; only a parameter type of the ChunkGenerator steps.
package net.minecraft;

/** The chunk being generated, as the generation steps see it. */
public record class_3233(class_2791 center) {
}
