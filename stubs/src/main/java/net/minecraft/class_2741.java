// Stand-in for Minecraft's net.minecraft.state.property.Properties (intermediary class_2741): not the real game; only what the mod calls.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    /** FACING */
    public static final class_2753 field_12525 = class_2753.of("facing");
    /** LIT */
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    /** EXTENDED */
    public static final class_2746 field_12552 = class_2746.method_11825("extended");
}
