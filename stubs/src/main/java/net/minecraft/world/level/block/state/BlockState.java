// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, the Mojang name of intermediary class_2680 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block.state;

import net.minecraft.class_2680;
import net.minecraft.class_2769;

/** Every class_2680 state is a BlockState. */
public interface BlockState {
    default <T extends Comparable<T>> T getValue(class_2769<T> property) {
        return ((class_2680) this).method_11654(property);
    }

    default <T extends Comparable<T>, V extends T> BlockState setValue(class_2769<T> property, V value) {
        return ((class_2680) this).method_11657(property, value);
    }
}
