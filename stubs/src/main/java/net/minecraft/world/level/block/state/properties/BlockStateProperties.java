// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties, the Mojang name of intermediary class_2741: not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.class_2741;
import net.minecraft.class_2746;

/** The game's block state properties under their Mojang names (the same objects as class_2741's). */
public final class BlockStateProperties {
    public static final class_2746 LIT = class_2741.field_12548;

    private BlockStateProperties() {
    }
}
