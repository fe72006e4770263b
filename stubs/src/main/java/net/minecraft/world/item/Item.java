// Stand-in for Minecraft's net.minecraft.world.item.Item, the Mojang name of intermediary class_1792 (this is a class_1792): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.item;

import net.minecraft.class_1792;

/** A plain item made under the Mojang name; the mod's own items extend class_1792 directly. */
public class Item extends class_1792 {
    public Item(Properties properties) {
        super(properties);
    }

    /** The Mojang-named item settings: a class_1792.class_1793 whose setters keep the Mojang type. */
    public static class Properties extends class_1792.class_1793 {
        public Properties stacksTo(int maxStackSize) {
            method_7889(maxStackSize);
            return this;
        }
    }
}
