// Stand-in for Minecraft's net.minecraft.world.GameMode (intermediary class_1934): not the real game; only what the mod calls.
package net.minecraft;

public enum class_1934 implements net.minecraft.world.level.GameType { // (H12: Mojang name)
    field_9215, field_9220, field_9219
}
