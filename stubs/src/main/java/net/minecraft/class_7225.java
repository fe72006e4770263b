// Stand-in for Minecraft's net.minecraft.registry.RegistryWrapper (and RegistryWrapper.WrapperLookup, class_7874) (intermediary class_7225): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Optional;

/** A read-only view of a registry (only its nested lookup is used). */
public interface class_7225<T> {

    /** RegistryWrapper.WrapperLookup: the registries, looked up by their keys. */
    interface class_7874 {
        /** The registry of a key, if present. */
        <T> Optional<class_2378<T>> getOptionalRegistry(class_5321<? extends class_2378<? extends T>> key);

        /** The registry of a key; throws when absent. */
        default <T> class_2378<T> getRegistryOrThrow(class_5321<? extends class_2378<? extends T>> key) {
            return this.<T>getOptionalRegistry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }
    }
}
