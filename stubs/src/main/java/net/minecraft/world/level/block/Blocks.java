// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, the Mojang name of intermediary class_2246: not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block;

import net.minecraft.class_2246;

/** The game's blocks under their Mojang names (the same objects as class_2246's). */
public final class Blocks {
    public static final Block REDSTONE_LAMP = class_2246.field_10524;

    private Blocks() {
    }
}
