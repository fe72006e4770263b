// Stand-in for Minecraft's net.minecraft.client.render.block.entity.BlockEntityRenderer (intermediary class_827): not the real game; only what the mod calls.
package net.minecraft;

/** Draws a block entity into vertex consumers. */
public interface class_827<T extends class_2586> {
    /** render */
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    /** rendersOutsideBoundingBox */
    default boolean method_3563(T blockEntity) {
        return false;
    }

    /** getRenderDistance (blocks) */
    default int method_33893() {
        return 64;
    }
}
