// Stand-in for Minecraft's net.minecraft.entity.player.PlayerAbilities (intermediary class_1656): not the real game; only what the mod calls.
package net.minecraft;

/** A player's abilities; creative mode follows the game mode. */
public class class_1656 {
    public boolean field_7477;
}
