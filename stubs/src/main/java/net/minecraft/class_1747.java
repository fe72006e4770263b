// Stand-in for Minecraft's net.minecraft.item.BlockItem (intermediary class_1747): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The item that places a block; Block.asItem finds it through the block-to-item map filled here. */
public class class_1747 extends class_1792 {
    private static final Map<class_2248, class_1747> BY_BLOCK = new ConcurrentHashMap<>();

    /** Called before the block is placed, with the placing player; false stops the placement (NeoForge's EntityPlaceEvent). */
    public interface PlaceHook {
        boolean beforePlace(class_1937 world, class_2338 pos, class_2680 state, class_1657 player);
    }

    public static PlaceHook placeHook;

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    /**
     * Places the block against the clicked face (in the clicked cell when that holds air or water):
     * FAIL when the cell is taken or a living entity stands in it or the world refuses the block; one item
     * is used up unless the player has infinite materials.
     */
    public class_1269 place(class_1657 player, class_1937 world, class_1799 stack, class_3965 hit) {
        class_2338 target = replaceable(world.method_8320(hit.method_17777())) ? hit.method_17777()
            : hit.method_17777().method_10093(hit.getSide());
        if (!replaceable(world.method_8320(target))
                || !world.method_8390(class_1309.class, new class_238(target), e -> !e.method_31481()).isEmpty()
                || player.method_5829().intersects(new class_238(target))
                || (placeHook != null && !placeHook.beforePlace(world, target, block.method_9564(), player))
                || !world.method_8652(target, block.method_9564(), 11)) {
            return class_1269.field_5814;
        }
        if (!player.method_56992()) {
            stack.method_7934(1);
        }
        return class_1269.field_5812;
    }

    private static boolean replaceable(class_2680 state) {
        return state.method_26215() || state.method_27852(class_2246.field_10382);
    }

    static class_1747 forBlock(class_2248 block) {
        return BY_BLOCK.get(block);
    }

    @Override
    public String getTranslationKey() {
        return block.getTranslationKey();
    }
}
