// Stand-in for Minecraft's net.minecraft.util.profiler.Profiler (intermediary class_3695): not the real game; only what the mod calls.
package net.minecraft;

/** A profiler handed to reload listeners; the stand-in's only kind records nothing. */
public interface class_3695 {
    /** The profiler that records nothing (DummyProfiler). */
    class_3695 NONE = new class_3695() {};
}
