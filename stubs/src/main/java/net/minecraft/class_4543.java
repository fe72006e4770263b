// Stand-in for Minecraft's net.minecraft.world.biome.source.BiomeAccess (intermediary class_4543): not the real game; only a parameter type of ChunkGenerator.carve.
package net.minecraft;

public final class class_4543 {
}
