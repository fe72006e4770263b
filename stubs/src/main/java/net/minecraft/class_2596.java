// Stand-in for Minecraft's net.minecraft.network.packet.Packet (intermediary class_2596): not the real game; only what the mod calls.
package net.minecraft;

/** A packet for a kind of listener (T: the listener side, e.g. class_2602 for the client's play phase). */
public interface class_2596<T> {
}
