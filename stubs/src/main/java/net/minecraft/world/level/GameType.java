// Stand-in for Minecraft's net.minecraft.world.level.GameType, the Mojang name of intermediary enum class_1934 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level;

import net.minecraft.class_1934;

/** The game modes are the class_1934 constants; this interface gives them their Mojang names. */
public interface GameType {
    GameType SURVIVAL = class_1934.field_9215;
}
