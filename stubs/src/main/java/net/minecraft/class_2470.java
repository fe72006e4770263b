// Stand-in for Minecraft's net.minecraft.util.BlockRotation (intermediary class_2470): not the real game; only what the mod calls.
package net.minecraft;

/** Quarter turns about the vertical axis: NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90. */
public enum class_2470 {
    /** NONE */ field_11467,
    /** CLOCKWISE_90 */ field_11463,
    /** CLOCKWISE_180 */ field_11464,
    /** COUNTERCLOCKWISE_90 */ field_11465;

    /** rotate(Direction): up and down stay; horizontal faces turn by this rotation. */
    public class_2350 method_10503(class_2350 dir) {
        class_2350 d = dir;
        for (int i = 0; i < ordinal(); i++) d = d.rotateYClockwise();
        return d;
    }
}
