// Stand-in for Minecraft's net.minecraft.block.BlockRenderType (intermediary class_2464): not the real game; only what the mod calls.
package net.minecraft;

public enum class_2464 {
    field_11455, field_11456, field_11458
}
