// Stand-in for Minecraft's net.minecraft.client.render.entity.EntityRenderer (intermediary class_897): not the real game; only what the mod calls.
package net.minecraft;

/** Draws an entity into vertex consumers. */
public abstract class class_897<T extends class_1297> {
    protected final class_898 dispatcher;

    protected class_897(class_5617.class_5618 context) {
        this.dispatcher = context.dispatcher();
    }

    /** render */
    public abstract void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light);

    /** getTexture */
    public abstract class_2960 method_3931(T entity);
}
