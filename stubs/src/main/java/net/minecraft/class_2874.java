// Stand-in for Minecraft's net.minecraft.world.dimension.DimensionType (intermediary class_2874): not the real game; only what the mod and the stand-in world need.
package net.minecraft;

/** Build limits of a dimension: bottom Y and height (a multiple of 16). */
public record class_2874(int minY, int height) {
}
