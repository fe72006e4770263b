// Stand-in for Minecraft's net.minecraft.registry.RegistryKey (intermediary class_5321): not the real game; only what the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** The key of a registry entry: the registry's id plus the entry's id. Keys of registries have registry id "minecraft:root". */
public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60656("root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registryKey, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return new class_5321<>(registry.value, value);
    }

    /** ofRegistry(id): the key of a registry itself. */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(ROOT, id);
    }

    /** getValue */
    public class_2960 method_29177() { return value; }

    /** getRegistry: the id of the registry this key belongs to. */
    public class_2960 getRegistry() { return registry; }

    /** True when this key belongs to the given registry. */
    public boolean isOf(class_5321<? extends class_2378<?>> registryKey) { return registry.equals(registryKey.value); }

    /** createPacketCodec: the entry id as a string. */
    public static <T> class_9139<ByteBuf, class_5321<T>> method_56038(class_5321<? extends class_2378<T>> registry) {
        return class_2960.field_48267.method_56432(id -> method_29179(registry, id), class_5321::method_29177);
    }

    /** createCodec: the entry id, as an Identifier codec. */
    public static <T> com.mojang.serialization.Codec<class_5321<T>> method_39154(class_5321<? extends class_2378<T>> registry) {
        return class_2960.field_25139.xmap(id -> method_29179(registry, id), class_5321::method_29177);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value);
    }
    @Override public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
