// Stand-in for Minecraft's net.minecraft.world.gen.chunk.Blender (intermediary class_6748): not the real game; only a parameter type of ChunkGenerator.populateNoise.
package net.minecraft;

public final class class_6748 {
}
