// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory, the Mojang name of intermediary enum class_1311 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.entity;

import net.minecraft.class_1311;

public interface MobCategory {
    MobCategory MISC = class_1311.field_17715;
}
