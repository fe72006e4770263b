// Stand-in for Minecraft's net.minecraft.util.collection.IndexedIterable (intermediary class_2359): not the real game; only what the mod calls.
package net.minecraft;

/** Values with stable raw ids 0..size-1 (a registry's entries, for paletted storage). */
public interface class_2359<T> extends Iterable<T> {
    /** The raw id of a value, or -1. */
    int getRawId(T value);

    /** The value of a raw id, or null. */
    T get(int rawId);

    int size();
}
