// Stand-in for Minecraft's net.minecraft.client.render.GameRenderer (intermediary class_757): not the real game; only what the mod calls.
package net.minecraft;

/** Holds the client's camera. */
public class class_757 {
    private final class_4184 camera = new class_4184();

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }
}
