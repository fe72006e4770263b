// Stand-in for Minecraft's net.minecraft.block.Block (intermediary class_2248): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

public class class_2248 extends class_4970 implements net.minecraft.world.level.block.Block { // (H10: Mojang name)
    /** STATE_IDS: every block state of every block, numbered as blocks are created. */
    public static final class_2361<class_2680> field_10651 = new class_2361<>();

    protected final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.stateManager = builder.build(class_2680::new);
        for (class_2680 s : stateManager.getStates()) field_10651.add(s);
        this.defaultState = stateManager.method_11664();
    }

    /** appendProperties */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    /** getStateManager */
    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }

    /** createCuboidShape: a box given in sixteenths of a block. */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(new class_238(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0));
    }

    /** randomDisplayTick: client-side particles; plain blocks show none. */
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }

    /**
     * getDroppedStacks: rolls the block's loot table ("&lt;ns&gt;:blocks/&lt;path&gt;") with the block
     * context (origin, state, block entity, tool, breaking entity). No table, or dropsNothing: nothing.
     */
    public static List<class_1799> method_9609(class_2680 state, class_3218 world, class_2338 pos,
                                              class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        class_2248 block = state.method_26204();
        if (block.settings.dropsNothing) return List.of();
        class_2960 id = class_7923.field_41175.method_10221(block);
        if (id == null) return List.of();
        class_2960 tableId = class_2960.method_60655(id.method_12836(), "blocks/" + id.method_12832());
        class_52 table = class_52.lookup(world.method_8503(), tableId);
        if (table == null) return List.of();
        class_8567.class_8568 params = new class_8567.class_8568(world)
                .method_51874(class_181.field_24424, class_243.method_24953(pos))
                .method_51874(class_181.field_1224, state)
                .method_51877(class_181.field_1228, blockEntity)
                .method_51877(class_181.field_1226, entity)
                .method_51874(class_181.field_1229, tool == null ? class_1799.field_8037 : tool);
        return table.method_51879(params.method_51875(class_173.field_1172), world.method_8409().method_43055());
    }

    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
