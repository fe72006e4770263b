// Stand-in for Minecraft's net.minecraft.particle.ParticleEffect (intermediary class_2394): not the real game; only what the stand-in world needs to record particles.
package net.minecraft;

public interface class_2394 {
    /** A readable description, used when the host prints recorded particles. */
    String describe();
}
