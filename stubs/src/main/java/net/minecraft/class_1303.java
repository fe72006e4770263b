// Stand-in for Minecraft's net.minecraft.entity.ExperienceOrbEntity (intermediary class_1303): not the real game; only what the mod calls.
package net.minecraft;

/** An experience orb holding an amount of experience. */
public class class_1303 extends class_1297 {
    private int amount;

    public class_1303(class_1299<? extends class_1303> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("Value", amount);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        amount = nbt.method_10550("Value");
    }
}
