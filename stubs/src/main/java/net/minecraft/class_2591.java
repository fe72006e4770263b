// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntityType (intermediary class_2591): not the real game; only what the mod calls.
package net.minecraft;

/** Makes block entities of one kind, for the blocks it is built for. */
public class class_2591<T extends class_2586> { // (H10: not final: Mojang BlockEntityType extends it)
    /** STRUCTURE_BLOCK */
    public static final class_2591<class_2633> field_11895 = register("structure_block",
            class_2592.method_20528(class_2633::new, class_2246.field_10465).method_11034(null));

    private final class_5559<? extends T> factory;

    private static <T extends class_2586> class_2591<T> register(String path, class_2591<T> type) {
        return class_2378.method_10230(class_7923.field_41181, class_2960.method_60656(path), type);
    }

    protected class_2591(class_5559<? extends T> factory) {
        this.factory = factory;
    }

    /** instantiate */
    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.create(pos, state);
    }

    /** getId: the registry id, or null if unregistered. */
    public static class_2960 method_11033(class_2591<?> type) {
        return class_7923.field_41181.method_10221(type);
    }

    /** BlockEntityType.BlockEntityFactory */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** BlockEntityType.Builder */
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private class_2592(class_5559<? extends T> factory) {
            this.factory = factory;
        }

        /** create */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory);
        }

        /** build (the datafixer type is not used here; callers pass null). */
        public class_2591<T> method_11034(com.mojang.datafixers.types.Type<?> type) {
            return new class_2591<>(factory);
        }
    }
}
