// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour, the Mojang name of intermediary class_4970 (which implements this): not the real game; only what the mod's NeoForge files call.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.class_2680;
import net.minecraft.class_4970;

public interface BlockBehaviour {
    /** The Mojang-named block settings: a class_4970.class_2251 whose setters keep the Mojang type for chaining. */
    class Properties extends class_4970.class_2251 {
        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            method_9629(destroyTime, explosionResistance);
            return this;
        }

        public Properties noLootTable() {
            method_42327();
            return this;
        }

        public Properties lightLevel(ToIntFunction<class_2680> lightEmission) {
            method_9631(lightEmission);
            return this;
        }

        public Properties noOcclusion() {
            method_22488();
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            method_29292();
            return this;
        }
    }
}
