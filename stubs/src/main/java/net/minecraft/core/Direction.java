// Stand-in for Minecraft's net.minecraft.core.Direction, the Mojang name of intermediary enum class_2350 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.core;

import net.minecraft.class_2350;

/** The directions are the class_2350 constants; this interface gives them their Mojang names. */
public interface Direction {
    Direction UP = class_2350.field_11036;
}
