// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (Mojang name of intermediary class_9779 RenderTickCounter): not the real game; only what the mod calls.
package net.minecraft.client;

import net.minecraft.class_9779;

/** The Mojang-named render tick counter. */
@FunctionalInterface
public interface DeltaTracker extends class_9779 {
    default float getGameTimeDeltaPartialTick(boolean ignoreFreeze) {
        return method_60637(ignoreFreeze);
    }
}
