// Stand-in for Minecraft's net.minecraft.client.option.GameOptions (intermediary class_315): not the real game; only what the mod calls.
package net.minecraft;

/** The client options the mod reads. */
public class class_315 {
    /** hudHidden (F1) */
    public boolean field_1842;
    /** Text background opacity (0..1) and whether it applies only to chat. */
    public double textBackgroundOpacity = 0.5;
    public boolean backgroundForChatOnly = true;

    /** getTextBackgroundOpacity: the option's opacity, or the fallback when the option is only for chat. */
    public float method_19343(float fallback) {
        return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
    }
}
