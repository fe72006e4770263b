// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, the Mojang name of intermediary class_3218 (this is a class_3218): not the real game; only what the mod's NeoForge files call.
package net.minecraft.server.level;

import net.minecraft.class_1937;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

/** The NeoForge start's server makes its worlds of this class, so each is both a class_3218 and a ServerLevel. */
public class ServerLevel extends class_3218 {
    public ServerLevel(MinecraftServer server, class_5321<class_1937> key, class_5321<class_2874> dimensionType,
                       class_2794 generator, long seed) {
        super(server, key, dimensionType, generator, seed);
    }

    public BlockState getBlockState(BlockPos pos) {
        return method_8320(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return method_8652(pos, (class_2680) state, flags);
    }
}
