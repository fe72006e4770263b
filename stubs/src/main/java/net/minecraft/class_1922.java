// Stand-in for Minecraft's net.minecraft.world.BlockView (intermediary class_1922): not the real game; only what the mod calls.
package net.minecraft;

public interface class_1922 extends class_5539 {
    /** getBlockState */
    class_2680 method_8320(class_2338 pos);

    /** getBlockEntity */
    class_2586 method_8321(class_2338 pos);
}
