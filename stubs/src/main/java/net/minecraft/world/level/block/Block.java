// Stand-in for Minecraft's net.minecraft.world.level.block.Block, the Mojang name of intermediary class_2248 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Every class_2248 block (the mod's blocks among them) is a Block. */
public interface Block extends BlockBehaviour {
}
