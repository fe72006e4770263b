// Stand-in for Minecraft's net.minecraft.block.StructureBlock (intermediary class_2515): not the real game; only what the mod calls.
package net.minecraft;

public class class_2515 extends class_2248 implements class_2343 {
    /** MODE */
    public static final class_2754<class_2776> field_11586 = class_2754.of("mode", class_2776.class);

    public class_2515(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11586, class_2776.field_12697));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11586);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new class_2633(pos, state);
    }
}
