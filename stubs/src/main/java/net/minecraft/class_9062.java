// Stand-in for Minecraft's net.minecraft.util.ItemActionResult (intermediary class_9062): not the real game; only what the mod calls.
package net.minecraft;

/** The outcome of using an item on a block. */
public enum class_9062 {
    /** SUCCESS */ field_47728,
    /** CONSUME */ field_47729,
    /** PASS_TO_DEFAULT_BLOCK_INTERACTION */ field_47731,
    /** FAIL */ field_47733;

    /** success(swingHand): SUCCESS when the hand swings, else CONSUME. */
    public static class_9062 method_55644(boolean swingHand) { return swingHand ? field_47728 : field_47729; }

    /** The matching ActionResult (a pass becomes PASS). */
    public class_1269 toActionResult() {
        return switch (this) {
            case field_47728 -> class_1269.field_5812;
            case field_47729 -> class_1269.field_21466;
            case field_47731 -> class_1269.field_5811;
            case field_47733 -> class_1269.field_5814;
        };
    }
}
