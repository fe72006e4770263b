// Stand-in for Minecraft's net.minecraft.registry.DynamicRegistryManager (intermediary class_5455): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The server's registries by key: the static ones plus the data-driven ones the host adds. */
public interface class_5455 extends class_7225.class_7874 {
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return getRegistryOrThrow(key);
    }

    /** DynamicRegistryManager.Immutable: the server's fixed set of registries. */
    final class class_6890 implements class_5455 {
        private final Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();

        /** Starts with every static registry (class_7923). */
        public class_6890() {
            for (class_2378<?> registry : java.util.List.of(class_7923.field_41175, class_7923.field_41178,
                    class_7923.field_41177, class_7923.field_41181, class_7923.field_41187, class_7923.field_41189,
                    class_7923.field_44687, class_7923.field_49658, class_7923.field_41157)) {
                add(registry);
            }
        }

        /** Adds (or replaces) a data-driven registry, e.g. biomes or dimension types. */
        public void add(class_2378<?> registry) {
            registries.put(registry.getKey(), registry);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Optional<class_2378<T>> getOptionalRegistry(class_5321<? extends class_2378<? extends T>> key) {
            return Optional.ofNullable((class_2378<T>) registries.get(key));
        }
    }
}
