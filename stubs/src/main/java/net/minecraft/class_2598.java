// Stand-in for Minecraft's net.minecraft.network.NetworkSide (intermediary class_2598): not the real game; only what the mod calls.
package net.minecraft;

/** Which side a connection's packets are for: SERVERBOUND (the server's end) or CLIENTBOUND. */
public enum class_2598 {
    /** SERVERBOUND */ field_11941,
    /** CLIENTBOUND */ field_11942
}
