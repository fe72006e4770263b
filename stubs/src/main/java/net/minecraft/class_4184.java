// Stand-in for Minecraft's net.minecraft.client.render.Camera (intermediary class_4184): not the real game; only what the mod calls.
package net.minecraft;

import org.joml.Quaternionf;

/** The viewpoint: a position, yaw and pitch (the host moves it, e.g. to the player's eyes). */
public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private final Quaternionf rotation = new Quaternionf();

    /** Moves the camera. */
    public void update(class_243 pos, float yaw, float pitch) {
        this.pos = pos;
        this.yaw = yaw;
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getYaw */
    public float method_19330() {
        return yaw;
    }

    /** The rotation that turns a camera-facing quad toward the camera. */
    public Quaternionf getRotation() {
        return rotation;
    }
}
