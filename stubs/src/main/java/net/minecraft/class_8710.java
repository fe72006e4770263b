// Stand-in for Minecraft's net.minecraft.network.packet.CustomPayload (and CustomPayload.Id, class_9154) (intermediary class_8710): not the real game; only what the mod calls.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
