// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, the Mojang name of intermediary class_1299 (this is a class_1299): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;

public class EntityType<T extends class_1297> extends class_1299<T> {
    private EntityType(class_1299.class_4049<T> factory, class_1311 category, float width, float height, int trackingRange) {
        super(factory, category, width, height, trackingRange);
    }

    public static final class Builder<T extends class_1297> {
        private final class_1299.class_4049<T> factory;
        private final class_1311 category;
        private float width = 0.6F;
        private float height = 1.8F;
        private int trackingRange = 5;

        private Builder(class_1299.class_4049<T> factory, class_1311 category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends class_1297> Builder<T> of(class_1299.class_4049<T> factory, MobCategory category) {
            return new Builder<>(factory, (class_1311) category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** In chunks. */
        public Builder<T> clientTrackingRange(int range) {
            this.trackingRange = range;
            return this;
        }

        /** The id is only for vanilla's data fixers; the registry gives the real id. */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height, trackingRange);
        }
    }
}
