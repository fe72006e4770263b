// Stand-in for Minecraft's net.minecraft.util.TypedActionResult (intermediary class_1271): not the real game; only what the mod calls.
package net.minecraft;

/** An ActionResult with a value (the stack an item use leaves in the hand). */
public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    public class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    public class_1269 getResult() { return result; }

    public T getValue() { return value; }

    /** success */ public static <T> class_1271<T> method_22427(T value) { return new class_1271<>(class_1269.field_5812, value); }
    /** pass */ public static <T> class_1271<T> method_22430(T value) { return new class_1271<>(class_1269.field_5811, value); }
    /** fail */ public static <T> class_1271<T> method_22431(T value) { return new class_1271<>(class_1269.field_5814, value); }

    /** success(value, swingHand): SUCCESS when the hand swings, else CONSUME. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? class_1269.field_5812 : class_1269.field_21466, value);
    }

    @Override public String toString() { return "TypedActionResult{" + result + ", " + value + "}"; }
}
