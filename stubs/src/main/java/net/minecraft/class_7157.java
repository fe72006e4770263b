// Stand-in for Minecraft's net.minecraft.command.CommandRegistryAccess (intermediary class_7157): not the real game; only what the mod calls.
package net.minecraft;

/** Handed to command registration callbacks; the mod's commands do not read it. */
public final class class_7157 {
}
