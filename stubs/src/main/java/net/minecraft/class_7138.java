// Stand-in for Minecraft's net.minecraft.world.gen.noise.NoiseConfig (intermediary class_7138): not the real game; only what the mod calls.
package net.minecraft;

/** The world's random state for generation: the stand-in keeps the seed. */
public record class_7138(long seed) {
}
