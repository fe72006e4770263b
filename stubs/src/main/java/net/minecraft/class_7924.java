// Stand-in for Minecraft's net.minecraft.registry.RegistryKeys (intermediary class_7924): not the real game; only what the mod calls.
package net.minecraft;

/** Keys of the registries the mod names. */
public final class class_7924 {
    private class_7924() {}

    /** WORLD ("dimension"; a world's key shares its id with its dimension options) */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60656("dimension"));
    /** DIMENSION (dimension options) */
    public static final class_5321<class_2378<class_5363>> field_41224 = class_5321.ofRegistry(class_2960.method_60656("dimension"));
    /** DIMENSION_TYPE */
    public static final class_5321<class_2378<class_2874>> field_41241 = class_5321.ofRegistry(class_2960.method_60656("dimension_type"));
    /** BIOME */
    public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.ofRegistry(class_2960.method_60656("worldgen/biome"));
    /** LOOT_TABLE */
    public static final class_5321<class_2378<class_52>> field_50079 = class_5321.ofRegistry(class_2960.method_60656("loot_table"));
}
