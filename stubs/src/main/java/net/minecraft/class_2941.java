// Stand-in for Minecraft's net.minecraft.entity.data.TrackedDataHandler (intermediary class_2941): not the real game; only what the mod calls.
package net.minecraft;

/** How a tracked value is copied when it is read out (immutable values are shared). */
public interface class_2941<T> {
    T copy(T value);

    static <T> class_2941<T> immutable() {
        return value -> value;
    }
}
