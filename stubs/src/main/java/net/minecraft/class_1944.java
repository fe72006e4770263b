// Stand-in for Minecraft's net.minecraft.world.LightType (intermediary class_1944): not the real game; only what the mod calls.
package net.minecraft;

public enum class_1944 {
    /** SKY */
    field_9284,
    /** BLOCK */
    field_9282
}
