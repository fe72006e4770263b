// Stand-in for Minecraft's net.minecraft.client.render.RenderTickCounter (intermediary class_9779): not the real game; only what the mod calls.
package net.minecraft;

/** The fraction of a tick between the last tick and the frame. */
@FunctionalInterface
public interface class_9779 {
    /** getTickDelta */
    float method_60637(boolean ignoreFreeze);
}
