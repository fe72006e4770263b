// Stand-in for Minecraft's net.minecraft.block.Blocks (intermediary class_2246): not the real game; only what the mod calls.
package net.minecraft;

/** The vanilla blocks the mod names, registered in Registries.BLOCK when this class initializes. */
public final class class_2246 {
    private class_2246() {}

    /** AIR */
    public static final class_2248 field_10124 = register("air",
            new class_2248(class_4970.class_2251.method_9637().noCollision().method_42327()));
    /** STONE */
    public static final class_2248 field_10340 = register("stone",
            new class_2248(class_4970.class_2251.method_9637().method_29292().method_9629(1.5F, 6.0F)));
    /** COBBLESTONE */
    public static final class_2248 field_10445 = register("cobblestone",
            new class_2248(class_4970.class_2251.method_9637().method_29292().method_9629(2.0F, 6.0F)));
    /** WATER */
    public static final class_2248 field_10382 = register("water",
            new class_2248(class_4970.class_2251.method_9637().noCollision().method_9629(100.0F, 100.0F).method_42327()));
    /** OAK_FENCE */
    public static final class_2248 field_10620 = register("oak_fence",
            new FenceBlock(class_4970.class_2251.method_9637().method_22488().method_9629(2.0F, 3.0F)));
    /** REDSTONE_LAMP */
    public static final class_2248 field_10524 = register("redstone_lamp", new LitBlock(
            class_4970.class_2251.method_9637().method_9631(s -> s.method_11654(class_2741.field_12548) ? 15 : 0).method_9629(0.3F, 0.3F)));
    /** PISTON */
    public static final class_2248 field_10560 = register("piston",
            new class_2665(false, class_4970.class_2251.method_9637().method_9629(1.5F, 1.5F)));
    /** STICKY_PISTON */
    public static final class_2248 field_10615 = register("sticky_piston",
            new class_2665(true, class_4970.class_2251.method_9637().method_9629(1.5F, 1.5F)));
    /** PISTON_HEAD */
    public static final class_2248 field_10379 = register("piston_head", new FacingBlock(
            class_4970.class_2251.method_9637().method_9629(1.5F, 1.5F).method_42327()));
    /** STRUCTURE_BLOCK */
    public static final class_2248 field_10465 = register("structure_block",
            new class_2515(class_4970.class_2251.method_9637().method_29292().method_9629(-1.0F, 3600000.0F).method_42327()));

    // The vanilla items and block-entity types are made from these blocks: they register once the blocks exist.
    static {
        try {
            java.lang.invoke.MethodHandles.Lookup lookup = java.lang.invoke.MethodHandles.lookup();
            lookup.ensureInitialized(class_1802.class);
            lookup.ensureInitialized(class_2591.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <B extends class_2248> B register(String path, B block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), block);
    }

    /** A block with the LIT property (off by default). */
    static final class LitBlock extends class_2248 {
        LitBlock(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.field_12548, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12548);
        }
    }

    /** A fence standing alone: a centre post (4 wide), which collides up to 1.5 blocks high. */
    static final class FenceBlock extends class_2248 {
        private static final class_265 POST = method_9541(6, 0, 6, 10, 16, 10);
        private static final class_265 POST_COLLISION = method_9541(6, 0, 6, 10, 24, 10);

        FenceBlock(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return POST;
        }

        @Override
        protected class_265 getCollisionShape(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return POST_COLLISION;
        }
    }

    /** A block that faces one of six directions (north by default). */
    static final class FacingBlock extends class_2248 {
        FacingBlock(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.field_12525, class_2350.field_11043));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12525);
        }
    }
}
