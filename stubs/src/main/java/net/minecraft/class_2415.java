// Stand-in for Minecraft's net.minecraft.util.BlockMirror (intermediary class_2415): not the real game; only what the mod calls.
package net.minecraft;

/** Mirroring of a structure: NONE, LEFT_RIGHT, FRONT_BACK. */
public enum class_2415 {
    /** NONE */ field_11302,
    /** LEFT_RIGHT */ field_11300,
    /** FRONT_BACK */ field_11301
}
