// Stand-in for Minecraft's net.minecraft.world.InteractionHand, the Mojang name of intermediary enum class_1268 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world;

import net.minecraft.class_1268;

/** The hands are the class_1268 constants; this interface gives them their Mojang names. */
public interface InteractionHand {
    InteractionHand MAIN_HAND = class_1268.field_5808;
    InteractionHand OFF_HAND = class_1268.field_5810;
}
