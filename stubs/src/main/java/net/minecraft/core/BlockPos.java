// Stand-in for Minecraft's net.minecraft.core.BlockPos, the Mojang name of intermediary class_2338 (this is a class_2338): not the real game; only what the mod's NeoForge files call.
package net.minecraft.core;

import net.minecraft.class_2338;

/** A block position under the Mojang name (NeoForge's events and hooks hand positions out as this). */
public class BlockPos extends class_2338 {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The same position under the Mojang name (the stand-in's hooks use it for class_2338 positions). */
    public static BlockPos of(class_2338 pos) {
        return pos instanceof BlockPos b ? b : new BlockPos(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}
