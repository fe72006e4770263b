// Stand-in for Minecraft's net.minecraft.screen.ScreenTexts (intermediary class_5244): not the real game; only what the mod calls.
package net.minecraft;

public final class class_5244 {
    private class_5244() {}

    /** ELLIPSIS */
    public static final class_2561 field_39678 = class_2561.method_43470("...");
}
