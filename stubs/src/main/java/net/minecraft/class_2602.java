// Stand-in for Minecraft's net.minecraft.network.listener.ClientPlayPacketListener (intermediary class_2602): not the real game; only what the mod calls.
package net.minecraft;

/** The client's play-phase packet listener (a type marker for packets). */
public interface class_2602 {
}
