// Stand-in for Minecraft's net.minecraft.screen.ScreenHandlerType (intermediary class_3917): not the real game; only what the mod calls.
package net.minecraft;

/** A kind of screen handler, registered in Registries.SCREEN_HANDLER; the client builds its copy through the factory. */
public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory, class_7699 requiredFeatures) {
        this.factory = factory;
    }

    /** create: the client-side handler for a sync id. */
    public T method_18684(int syncId, class_1661 playerInventory) {
        return factory.create(syncId, playerInventory);
    }

    /** ScreenHandlerType.Factory */
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
