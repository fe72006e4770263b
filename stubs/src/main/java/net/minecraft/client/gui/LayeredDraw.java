// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw (Mojang name; the HUD's layer list): not the real game; only what the mod's NeoForge files call.
package net.minecraft.client.gui;

import net.minecraft.class_332;
import net.minecraft.client.DeltaTracker;

/** The HUD drawn as layers. */
public final class LayeredDraw {
    private LayeredDraw() {
    }

    /** One HUD layer; it draws into the HUD's DrawContext (class_332, Mojang name GuiGraphics). */
    @FunctionalInterface
    public interface Layer {
        void render(class_332 guiGraphics, DeltaTracker deltaTracker);
    }
}
