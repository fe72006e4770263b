// Stand-in for Minecraft's net.minecraft.particle.SimpleParticleType (intermediary class_2400): not the real game; only what the mod's ParticleTypes use needs.
package net.minecraft;

/** A parameterless particle type, named by its id. */
public final class class_2400 implements class_2394 {
    private final String id;

    public class_2400(String id) {
        this.id = id;
    }

    @Override
    public String describe() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
