// Stand-in for Minecraft's net.minecraft.core.registries.Registries, the Mojang name of intermediary class_7924: not the real game; only what the mod's NeoForge files call.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1299;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1865;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2794;
import net.minecraft.class_3917;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/** The keys of the static registries (class_7923's), under their Mojang names. */
public final class Registries {
    private Registries() {
    }

    /**
     * Each key here reads class_7923's registry and is typed with a wildcard, ? extends
     * class_2378<...>, whereas Minecraft's Registries declares each key as an exact
     * ResourceKey<Registry<...>> created by its own factory.
     */
    public static final class_5321<? extends class_2378<class_2248>> BLOCK = class_7923.field_41175.getKey();
    public static final class_5321<? extends class_2378<class_1792>> ITEM = class_7923.field_41178.getKey();
    public static final class_5321<? extends class_2378<class_1299<?>>> ENTITY_TYPE = class_7923.field_41177.getKey();
    public static final class_5321<? extends class_2378<class_2591<?>>> BLOCK_ENTITY_TYPE = class_7923.field_41181.getKey();
    public static final class_5321<? extends class_2378<class_3917<?>>> MENU = class_7923.field_41187.getKey();
    public static final class_5321<? extends class_2378<class_1865<?>>> RECIPE_SERIALIZER = class_7923.field_41189.getKey();
    public static final class_5321<? extends class_2378<class_1761>> CREATIVE_MODE_TAB = class_7923.field_44687.getKey();
    public static final class_5321<? extends class_2378<class_9331<?>>> DATA_COMPONENT_TYPE = class_7923.field_49658.getKey();
    public static final class_5321<? extends class_2378<MapCodec<? extends class_2794>>> CHUNK_GENERATOR = class_7923.field_41157.getKey();
}
