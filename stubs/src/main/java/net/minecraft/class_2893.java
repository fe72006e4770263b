// Stand-in for Minecraft's net.minecraft.world.gen.GenerationStep (intermediary class_2893): not the real game; only what the mod calls.
package net.minecraft;

public final class class_2893 {
    private class_2893() {
    }

    /** GenerationStep.Carver: the carving passes a generator is asked to run. */
    public enum class_2894 {
        /** AIR */
        field_13169
    }
}
