// Stand-in for Minecraft's net.minecraft.network.codec.PacketEncoder (intermediary class_9142): not the real game; only what the mod calls.
package net.minecraft;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value);
}
