// Stand-in for Minecraft's net.minecraft.network.codec.ValueFirstEncoder (intermediary class_9143): not the real game; only what the mod calls.
package net.minecraft;

/** Writes a value to a buffer, value first (the shape of an instance write(buf) method). */
@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf);
}
