// Stand-in for Minecraft's net.minecraft.entity.ai.pathing.NavigationType (intermediary class_10): not the real game; only what the mod calls.
package net.minecraft;

/** How a mob would path through a block (no pathfinding is simulated, so no constant is used). */
public enum class_10 {
}
