// Stand-in for Minecraft's net.minecraft.network.packet.s2c.common.CustomPayloadS2CPacket (intermediary class_2658): not the real game; only what the mod calls.
package net.minecraft;

/** Carries a mod's custom payload to the client, in the configuration or the play phase. */
public record class_2658(class_8710 payload) implements class_2596<class_2602> {
}
