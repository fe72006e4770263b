// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType, the Mojang name of intermediary class_2591 (this is a class_2591): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block.entity;

import net.minecraft.class_2248;
import net.minecraft.class_2586;
import net.minecraft.class_2591;

public class BlockEntityType<T extends class_2586> extends class_2591<T> {
    private BlockEntityType(class_2591.class_5559<? extends T> factory) {
        super(factory);
    }

    public static final class Builder<T extends class_2586> {
        private final class_2591.class_5559<? extends T> factory;

        private Builder(class_2591.class_5559<? extends T> factory) {
            this.factory = factory;
        }

        public static <T extends class_2586> Builder<T> of(class_2591.class_5559<? extends T> factory, class_2248... validBlocks) {
            return new Builder<>(factory);
        }

        /** The data-fixer type is not used (callers pass null). */
        public BlockEntityType<T> build(com.mojang.datafixers.types.Type<?> dataFixerType) {
            return new BlockEntityType<>(factory);
        }
    }
}
