// Stand-in for Minecraft's net.minecraft.world.chunk.WorldChunk (intermediary class_2818): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Map;

/** A chunk that belongs to a world. */
public class class_2818 extends class_2791 {
    public class_2818(class_1937 world, class_1923 pos, class_1992 biomeSource) {
        super(pos, world.method_31607(), world.method_31600() - world.method_31607(), biomeSource);
    }

    /** getBlockEntities: the live map of this chunk's block entities by position. */
    public Map<class_2338, class_2586> method_12214() {
        return blockEntities;
    }
}
