// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, the Mojang name of intermediary class_3965 (this is a class_3965): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.phys;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends class_3965 {
    public BlockHitResult(class_243 location, class_2350 direction, class_2338 blockPos, boolean inside) {
        super(location, direction, blockPos, inside);
    }

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location, (class_2350) direction, blockPos, inside);
    }

    /** The same hit under the Mojang name (the stand-in's hooks use it for class_3965 hits). */
    public static BlockHitResult of(class_3965 hit) {
        return hit instanceof BlockHitResult b ? b
            : new BlockHitResult(hit.getPos(), hit.getSide(), hit.method_17777(), hit.isInsideBlock());
    }
}
