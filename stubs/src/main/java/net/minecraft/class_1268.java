// Stand-in for Minecraft's net.minecraft.util.Hand (intermediary class_1268): not the real game; only what the mod calls.
package net.minecraft;

/** A player's hands. */
public enum class_1268 implements net.minecraft.world.InteractionHand { // (H10: Mojang name)
    /** MAIN_HAND */ field_5808,
    /** OFF_HAND */ field_5810
}
