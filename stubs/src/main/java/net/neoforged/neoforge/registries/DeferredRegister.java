// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: not the real loader; only what the mod calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries of one registry under one namespace, registered (supplier called, value put in the
 * registry, holder bound) when the start posts that registry's RegisterEvent on the mod bus.
 *
 * <p>Stand-in note: register takes a supplier of anything. The mod registers class_1792/class_2248
 * subclasses into registers typed by the Mojang names, which are other Java types here; the value
 * must still be what the registry holds, and the registry checks nothing more than the real one does.
 */
public class DeferredRegister<T> {
    private final class_5321<? extends class_2378<?>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<?>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(class_5321<? extends class_2378<?>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(class_5321<? extends class_2378<?>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static <T> DeferredRegister<T> createDataComponents(class_5321<? extends class_2378<?>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I> DeferredHolder<T, I> register(String name, Supplier<?> supplier) {
        return add(new DeferredHolder<>(class_2960.method_60655(namespace, name)), supplier);
    }

    protected <H extends DeferredHolder<T, ?>> H add(H holder, Supplier<?> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        for (DeferredHolder<T, ?> h : entries.keySet()) {
            if (h.getId().equals(holder.getId())) {
                throw new IllegalArgumentException("Duplicate registration " + holder.getId());
            }
        }
        entries.put(holder, supplier);
        return holder;
    }

    /** Attaches to the mod bus: the entries register when their registry's RegisterEvent is posted. */
    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        attached = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        registered = true;
        class_2378 registry = event.getRegistry();
        for (Map.Entry<DeferredHolder<T, ?>, Supplier<?>> e : entries.entrySet()) {
            Object value = e.getValue().get();
            if (value == null) {
                throw new IllegalStateException("entry " + e.getKey().getId() + " supplied null");
            }
            class_2378.method_10230(registry, e.getKey().getId(), value);
            e.getKey().bind(value);
        }
    }

    /** The item register: its holders are DeferredItems. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        public <I> DeferredItem<I> register(String name, Supplier<?> supplier) {
            return add(new DeferredItem<>(class_2960.method_60655(namespace(), name)), supplier);
        }
    }

    String namespace() {
        return namespace;
    }
}
