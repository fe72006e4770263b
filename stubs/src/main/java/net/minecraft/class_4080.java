// Stand-in for Minecraft's net.minecraft.resource.SinglePreparationResourceReloader (intermediary class_4080): not the real game; only what the mod calls.
package net.minecraft;

/** A reload listener in two steps: prepare reads the resources, apply hands the result over. */
public abstract class class_4080<T> {
    protected abstract T method_18789(class_3300 manager, class_3695 profiler);

    protected abstract void method_18788(T prepared, class_3300 manager, class_3695 profiler);

    /** Runs both steps (what a /reload or the server start does for each listener). */
    public void reload(class_3300 manager) {
        class_3695 profiler = new class_3695() {
        };
        method_18788(method_18789(manager, profiler), manager, profiler);
    }
}
