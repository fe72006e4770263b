// Stand-in for Minecraft's net.minecraft.registry.Registries (intermediary class_7923): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** The static registries, created empty; whoever registers fills them (the host freezes them after init). */
public final class class_7923 {
    private class_7923() {}

    private static <T> class_2378<T> create(String id) {
        return new class_2370<>(class_5321.<T>ofRegistry(class_2960.method_60656(id)));
    }

    /** BLOCK */ public static final class_2378<class_2248> field_41175 = create("block");
    /** ITEM */ public static final class_2378<class_1792> field_41178 = create("item");
    /** ENTITY_TYPE */ public static final class_2378<class_1299<?>> field_41177 = create("entity_type");
    /** BLOCK_ENTITY_TYPE */ public static final class_2378<class_2591<?>> field_41181 = create("block_entity_type");
    /** SCREEN_HANDLER */ public static final class_2378<class_3917<?>> field_41187 = create("menu");
    /** RECIPE_SERIALIZER */ public static final class_2378<class_1865<?>> field_41189 = create("recipe_serializer");
    /** ITEM_GROUP */ public static final class_2378<class_1761> field_44687 = create("creative_mode_tab");
    /** DATA_COMPONENT_TYPE */ public static final class_2378<class_9331<?>> field_49658 = create("data_component_type");
    /** CHUNK_GENERATOR (codecs of chunk generator types) */
    public static final class_2378<MapCodec<? extends class_2794>> field_41157 = create("worldgen/chunk_generator");

    /** Freezes every registry above (the host calls it once the mod's init is done). */
    public static void freezeAll() {
        java.util.Objects.requireNonNull(class_9334.field_49631); // the vanilla components register when that class loads
        java.util.Objects.requireNonNull(com.cobblemon.mod.common.CobblemonEntities.POKEMON); // (added by H6) Cobblemon's entity types and items register when their classes load
        java.util.Objects.requireNonNull(com.cobblemon.mod.common.CobblemonItems.LEFTOVERS);
        for (class_2378<?> r : java.util.List.of(field_41175, field_41178, field_41177, field_41181, field_41187,
                field_41189, field_44687, field_49658, field_41157)) r.freeze();
    }

    // (added by H3) The vanilla blocks (and after them items and block-entity types, see Blocks) register
    // themselves as their classes initialize; this makes them exist as soon as the registries do.
    static {
        // ensureInitialized, not a field read: a class whose initialization is already running on this
        // thread (Blocks registering its first block, say) must not be read before it has finished.
        try {
            java.lang.invoke.MethodHandles.Lookup lookup = java.lang.invoke.MethodHandles.lookup();
            lookup.ensureInitialized(class_2246.class);
            lookup.ensureInitialized(class_1299.class); // (added by H7) vanilla entity types, likewise
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
