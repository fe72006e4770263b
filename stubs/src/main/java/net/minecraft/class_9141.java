// Stand-in for Minecraft's net.minecraft.network.codec.PacketDecoder (intermediary class_9141): not the real game; only what the mod calls.
package net.minecraft;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
