// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.PlayerActionC2SPacket (and its Action enum, class_2847) (intermediary class_2846): not the real game; only what the mod calls.
package net.minecraft;

/** A player's digging action on a block (only the Action kinds are used). */
public class class_2846 {
    /** PlayerActionC2SPacket.Action */
    public enum class_2847 {
        /** START_DESTROY_BLOCK */ field_12968
    }
}
