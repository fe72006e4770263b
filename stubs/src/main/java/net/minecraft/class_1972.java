// Stand-in for Minecraft's net.minecraft.world.biome.BiomeKeys (intermediary class_1972): not the real game; only what the mod calls.
package net.minecraft;

public final class class_1972 {
    /** THE_VOID */
    public static final class_5321<class_1959> field_9473 = class_5321.method_29179(class_7924.field_41236, class_2960.method_60656("the_void"));

    private class_1972() {
    }
}
