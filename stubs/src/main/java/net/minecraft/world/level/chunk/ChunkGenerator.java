// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator, the Mojang name of intermediary class_2794 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.chunk;

/** Every class_2794 generator is a ChunkGenerator (the NeoForge files name generator codecs by it). */
public interface ChunkGenerator {
}
