// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRenderDispatcher (intermediary class_898): not the real game; only what the mod calls.
package net.minecraft;

import org.joml.Quaternionf;

/** Gives entity renderers the camera's rotation. */
public class class_898 {
    private final class_4184 camera;

    public class_898(class_4184 camera) {
        this.camera = camera;
    }

    /** getRotation: the camera's rotation. */
    public Quaternionf method_24197() {
        return camera.getRotation();
    }
}
