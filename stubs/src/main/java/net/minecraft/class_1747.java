// Stand-in for Minecraft's net.minecraft.item.BlockItem (intermediary class_1747): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The item that places a block; Block.asItem finds it through the block-to-item map filled here. */
public class class_1747 extends class_1792 {
    private static final Map<class_2248, class_1747> BY_BLOCK = new ConcurrentHashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    static class_1747 forBlock(class_2248 block) {
        return BY_BLOCK.get(block);
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }
}
