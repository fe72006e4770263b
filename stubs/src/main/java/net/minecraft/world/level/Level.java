// Stand-in for Minecraft's net.minecraft.world.level.Level, the Mojang name of intermediary class_1937 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level;

/** Every class_1937 world is a Level (NeoForge's events hand worlds out under this name). */
public interface Level {
}
