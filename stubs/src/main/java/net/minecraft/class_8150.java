// Stand-in for Minecraft's net.minecraft.entity.decoration.InteractionEntity (intermediary class_8150): not the real game; only what the mod calls.
package net.minecraft;

/** An invisible hit box whose width, height and response flag come from its NBT. */
public class class_8150 extends class_1297 {
    private float width = 1.0F;
    private float height = 1.0F;
    private boolean response;

    public class_8150(class_1299<?> type, class_1937 world) {
        super(type, world);
        refreshBoundingBox();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    public float method_17681() {
        return width;
    }

    @Override
    public float method_17682() {
        return height;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("width", width);
        nbt.method_10548("height", height);
        nbt.method_10556("response", response);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("width")) {
            width = nbt.method_10583("width");
        }
        if (nbt.method_10545("height")) {
            height = nbt.method_10583("height");
        }
        response = nbt.method_10577("response");
        refreshBoundingBox();
    }
}
