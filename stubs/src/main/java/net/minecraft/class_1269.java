// Stand-in for Minecraft's net.minecraft.util.ActionResult (intermediary class_1269): not the real game; only what the mod calls.
package net.minecraft;

/** The outcome of an interaction. */
public enum class_1269 implements net.minecraft.world.InteractionResult { // (H10: Mojang name)
    /** SUCCESS */ field_5812,
    /** CONSUME */ field_21466,
    /** PASS */ field_5811,
    /** FAIL */ field_5814;
}
