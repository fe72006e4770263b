// Stand-in for Minecraft's net.minecraft.block.BlockEntityProvider (intermediary class_2343): not the real game; only what the mod calls.
package net.minecraft;

/** A block that has a block entity; the world asks it for one when the block is placed. */
public interface class_2343 {
    /** createBlockEntity */
    class_2586 method_10123(class_2338 pos, class_2680 state);

    /** getTicker: what runs each tick for this block's entity, or null for nothing. */
    default <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        return null;
    }
}
