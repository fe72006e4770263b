// Stand-in for Minecraft's net.minecraft.entity.ItemEntity (intermediary class_1542): not the real game; only what the mod calls.
package net.minecraft;

/** A dropped item stack lying in the world. */
public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() {
        return stack;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        if (!stack.method_7960() && method_37908() != null) {
            nbt.method_10566("Item", stack.method_57358(method_37908().method_30349()));
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10573("Item", 10) && method_37908() != null) {
            stack = class_1799.method_57359(method_37908().method_30349(), nbt.method_10562("Item"));
        }
    }
}
