// Stand-in for Minecraft's net.minecraft.client.item.ClampedModelPredicateProvider (intermediary class_6395): not the real game; only what the mod calls.
package net.minecraft;

/** An item model property: a value computed from the stack, clamped to 0..1. */
@FunctionalInterface
public interface class_6395 {
    /** The value before clamping. */
    float unclampedCall(class_1799 stack, class_638 world, class_1309 entity, int seed);

    /** The value clamped to 0..1 (what the item model reads). */
    default float call(class_1799 stack, class_638 world, class_1309 entity, int seed) {
        return class_3532.method_15363(unclampedCall(stack, world, entity, seed), 0.0F, 1.0F);
    }
}
