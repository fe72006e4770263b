// Stand-in for Minecraft's net.minecraft.world.gen.chunk.VerticalBlockSample (intermediary class_4966): not the real game; only what the mod calls.
package net.minecraft;

/** A column of block states starting at a bottom Y. */
public record class_4966(int startY, class_2680[] states) {
}
