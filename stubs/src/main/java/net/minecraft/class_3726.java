// Stand-in for Minecraft's net.minecraft.block.ShapeContext (intermediary class_3726): not the real game; only what the mod calls.
package net.minecraft;

/** Who asks for a shape; the stand-in never distinguishes askers. */
public interface class_3726 {
    class_3726 ABSENT = new class_3726() {};

    /** absent */
    static class_3726 method_16194() {
        return ABSENT;
    }
}
