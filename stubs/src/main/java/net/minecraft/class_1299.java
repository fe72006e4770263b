// Stand-in for Minecraft's net.minecraft.entity.EntityType (intermediary class_1299): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Optional;

/**
 * An entity type: a factory plus size and spawn group. The vanilla types the mod names are
 * registered in Registries.ENTITY_TYPE when this class loads; the mod registers its own.
 */
public class class_1299<T extends class_1297> {
    /** The vanilla zombie. */
    public static final class_1299<class_1642> field_6051 = vanilla("zombie",
            class_1300.<class_1642>method_5903(class_1642::new, class_1311.field_17715).method_17687(0.6F, 1.95F));
    /** The vanilla interaction entity (size comes from its NBT). */
    public static final class_1299<class_8150> INTERACTION = vanilla("interaction",
            class_1300.<class_8150>method_5903(class_8150::new, class_1311.field_17715).method_17687(0.0F, 0.0F));
    /** The vanilla item entity. */
    public static final class_1299<class_1542> ITEM = vanilla("item",
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
    /** The vanilla player type (players are built by the server, not by this factory). */
    public static final class_1299<class_1657> PLAYER = vanilla("player",
            class_1300.<class_1657>method_5903((type, world) -> null, class_1311.field_17715).method_17687(0.6F, 1.8F));

    private static <T extends class_1297> class_1299<T> vanilla(String path, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path), builder.method_5905(path));
    }

    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final int maxTrackingRange;

    protected class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, int maxTrackingRange) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.maxTrackingRange = maxTrackingRange;
    }

    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public class_1311 spawnGroup() {
        return spawnGroup;
    }

    public int maxTrackingRange() {
        return maxTrackingRange;
    }

    /** The type's registry id, or null while it is not registered. */
    public static class_2960 method_5890(class_1299<?> type) {
        return class_7923.field_41177.method_10221(type);
    }

    /** Translatable name "entity.namespace.path". */
    public class_2561 getName() {
        class_2960 id = method_5890(this);
        return class_2561.method_43471(id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832());
    }

    /** Creates the entity named by the tag's "id" and loads the rest of the tag into it. */
    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null) {
            return Optional.empty();
        }
        return class_7923.field_41177.method_17966(id).map(type -> {
            class_1297 entity = type.method_5883(world);
            if (entity != null) {
                entity.readNbt(nbt);
            }
            return entity;
        });
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6F;
        private float height = 1.8F;
        private int maxTrackingRange = 5;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            this.maxTrackingRange = range;
            return this;
        }

        /** The id argument is only used by vanilla's data fixers; the registry gives the real id. */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, spawnGroup, width, height, maxTrackingRange);
        }
    }
}
