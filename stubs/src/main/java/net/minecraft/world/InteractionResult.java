// Stand-in for Minecraft's net.minecraft.world.InteractionResult, the Mojang name of intermediary enum class_1269 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world;

import net.minecraft.class_1269;

/** The results are the class_1269 constants; this interface gives them their Mojang names. */
public interface InteractionResult {
    InteractionResult SUCCESS = class_1269.field_5812;
    InteractionResult CONSUME = class_1269.field_21466;
    InteractionResult PASS = class_1269.field_5811;
    InteractionResult FAIL = class_1269.field_5814;
}
