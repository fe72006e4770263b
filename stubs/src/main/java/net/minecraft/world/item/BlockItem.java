// Stand-in for Minecraft's net.minecraft.world.item.BlockItem, the Mojang name of intermediary class_1747 (this is a class_1747): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item;

import net.minecraft.class_1747;
import net.minecraft.class_2248;

public class BlockItem extends class_1747 {
    public BlockItem(class_2248 block, Item.Properties properties) {
        super(block, properties);
    }
}
