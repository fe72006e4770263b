// Stand-in for Minecraft's net.minecraft.world.HeightLimitView (intermediary class_5539): not the real game; only what the mod calls.
package net.minecraft;

public interface class_5539 {
    /** getBottomY: lowest block Y. */
    int method_31607();

    /** getTopY: one above the highest block Y. */
    int method_31600();
}
