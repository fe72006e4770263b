// Stand-in for Minecraft's net.minecraft.world.gen.StructureAccessor (intermediary class_5138): not the real game; only a parameter type of the ChunkGenerator steps.
package net.minecraft;

public final class class_5138 {
}
