// Stand-in for Minecraft's net.minecraft.world.dimension.DimensionOptions (intermediary class_5363): not the real game; only what the host needs to make a dimension.
package net.minecraft;

/** A dimension as a datapack declares it: its dimension type and its chunk generator. */
public record class_5363(class_5321<class_2874> dimensionType, class_2794 chunkGenerator) {
}
