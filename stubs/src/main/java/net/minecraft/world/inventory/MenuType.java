// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType, the Mojang name of intermediary class_3917 (this is a class_3917): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.inventory;

import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_7699;

public class MenuType<T extends class_1703> extends class_3917<T> {
    public MenuType(class_3917.class_3918<T> constructor, class_7699 requiredFeatures) {
        super(constructor, requiredFeatures);
    }
}
