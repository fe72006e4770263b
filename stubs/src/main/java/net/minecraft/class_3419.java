// Stand-in for Minecraft's net.minecraft.sound.SoundCategory (intermediary class_3419): not the real game; only what the mod calls.
package net.minecraft;

public enum class_3419 {
    /** BLOCKS */
    field_15245,
    /** AMBIENT */
    field_15256
}
