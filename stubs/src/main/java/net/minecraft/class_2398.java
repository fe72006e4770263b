// Stand-in for Minecraft's net.minecraft.particle.ParticleTypes (intermediary class_2398): not the real game; only what the mod calls.
package net.minecraft;

/** The particle types the mod uses; the ids are what the stand-in prints when it records them. */
public final class class_2398 {
    /** END_ROD */
    public static final class_2400 field_11207 = new class_2400("minecraft:end_rod");
    /** PORTAL */
    public static final class_2400 field_11251 = new class_2400("minecraft:portal");
    /** FLASH */
    public static final class_2400 field_17909 = new class_2400("minecraft:flash");
    /** REVERSE_PORTAL */
    public static final class_2400 field_23190 = new class_2400("minecraft:reverse_portal");

    private class_2398() {
    }
}
