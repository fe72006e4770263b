// Stand-in for Minecraft's net.minecraft.entity.SpawnGroup (intermediary class_1311): not the real game; only what the mod calls.
package net.minecraft;

public enum class_1311 implements net.minecraft.world.entity.MobCategory { // (H10: Mojang name)
    field_17715
}
