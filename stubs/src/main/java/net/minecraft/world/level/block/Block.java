// Stand-in for Minecraft's net.minecraft.world.level.block.Block, the Mojang name of intermediary class_2248 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block;

import net.minecraft.class_2248;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Every class_2248 block (the mod's blocks among them) is a Block. */
public interface Block extends BlockBehaviour {
    /** setBlock flags: notify neighbours and listeners (1 | 2). */
    int UPDATE_ALL = 3;

    default BlockState defaultBlockState() {
        return ((class_2248) this).method_9564();
    }
}
