// Stand-in for Minecraft's net.minecraft.util.ItemScatterer (intermediary class_1264): not the real game; only what the mod calls.
package net.minecraft;

/** Drops stacks into the world as item entities. */
public final class class_1264 {
    private class_1264() {}

    /** spawn: the stack drops at the point in pieces of at most its max count, each a new item entity. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        while (!stack.method_7960()) {
            class_1799 piece = stack.method_7971(Math.max(1, stack.method_7914()));
            world.method_8649(new class_1542(world, x, y, z, piece));
        }
    }
}
