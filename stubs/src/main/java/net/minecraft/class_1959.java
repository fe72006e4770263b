// Stand-in for Minecraft's net.minecraft.world.biome.Biome (intermediary class_1959): not the real game; only what the mod calls.
package net.minecraft;

/** A biome; the stand-in keeps no climate or effects, only its identity (held by the registry entry). */
public final class class_1959 {
}
