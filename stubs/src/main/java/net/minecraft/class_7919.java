// Stand-in for Minecraft's net.minecraft.client.gui.tooltip.Tooltip (intermediary class_7919): not the real game; only what the mod calls.
package net.minecraft;

/** A widget's tooltip: its text. */
public final class class_7919 {
    private final class_2561 message;

    private class_7919(class_2561 message) {
        this.message = message;
    }

    /** of */
    public static class_7919 method_47407(class_2561 content) {
        return new class_7919(content);
    }

    public class_2561 message() {
        return message;
    }
}
