// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: not the real loader; only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.class_2960;

/**
 * A registry entry known by id before it exists; get() works once its registry was filled.
 *
 * <p>Stand-in note: it is a raw {@code Supplier}. The mod hands these holders, typed with Mojang
 * names (a holder of {@code DataComponentType<ResourceLocation>}), to common code that takes
 * suppliers typed with the intermediary names of the same classes ({@code Supplier<class_9331<class_2960>>});
 * here the two names are two Java types, and the raw supertype is what lets both compile.
 */
@SuppressWarnings("rawtypes")
public class DeferredHolder<R, T> implements Supplier {
    private final class_2960 id;
    private Object value;

    protected DeferredHolder(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return (T) value;
    }

    public T value() {
        return get();
    }

    public boolean isBound() {
        return value != null;
    }

    void bind(Object value) {
        this.value = value;
    }
}
