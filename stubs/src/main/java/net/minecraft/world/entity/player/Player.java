// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, the Mojang name of intermediary class_1657 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.entity.player;

/** Every class_1657 player is a Player (NeoForge's events and hooks hand players out under this name). */
public interface Player {
}
