// Stand-in for Minecraft's net.minecraft.block.entity.BlockEntity (intermediary class_2586): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Data attached to one block position: its type, position, world, cached state, NBT and components. */
public abstract class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 pos;
    /** world */
    protected class_1937 field_11863;
    private class_2680 cachedState;
    private boolean removed;
    /** Components kept from the item or NBT that this block entity does not read itself. */
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.cachedState = state;
    }

    /** getType */
    public class_2591<?> method_11017() { return type; }

    /** getPos */
    public class_2338 method_11016() { return pos; }

    /** getWorld */
    public class_1937 method_10997() { return field_11863; }

    /** setWorld */
    public void method_31662(class_1937 world) { this.field_11863 = world; }

    /** getCachedState */
    public class_2680 method_11010() { return cachedState; }

    /** setCachedState (the world calls it when the block's state changes in place). */
    public void method_31664(class_2680 state) { this.cachedState = state; }

    /** isRemoved */
    public boolean method_11015() { return removed; }

    /** markRemoved */
    public void method_11012() { this.removed = true; }

    /** markDirty: the chunk holding this block entity must be saved. */
    public void method_5431() {
        if (field_11863 != null) field_11863.method_8524(pos);
    }

    /** readNbt */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** writeNbt */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** read: the block entity's own data, plus the kept components saved under "components". */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
        components.clear();
        if (nbt.method_10545("components")) components.putAll(class_1799.readComponents(nbt.method_10562("components")));
    }

    /** readComponentlessNbt */
    public final void method_58691(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }

    /** createNbt: own data plus the kept components (those the block entity did not read itself). */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        if (!components.isEmpty()) nbt.method_10566("components", class_1799.writeComponents(components));
        return nbt;
    }

    /** createComponentlessNbt */
    public final class_2487 method_58692(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    /** createNbtWithIdentifyingData: createNbt plus id, x, y, z (what a chunk saves). */
    public final class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = method_38244(registries);
        class_2960 id = class_2591.method_11033(type);
        if (id != null) nbt.method_10582("id", id.toString());
        nbt.method_10569("x", pos.method_10263());
        nbt.method_10569("y", pos.method_10264());
        nbt.method_10569("z", pos.method_10260());
        return nbt;
    }

    /** createFromNbt: builds the block entity the "id" names and reads the tag into it; null if unknown. */
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_2591<?> type = id == null ? null : class_7923.field_41181.method_10223(id);
        if (type == null) return null;
        class_2586 be = type.method_11032(pos, state);
        if (be != null) be.method_58690(nbt, registries);
        return be;
    }

    /** addComponents: subclasses put their portable state into the builder. */
    protected void method_57567(class_9323.class_9324 builder) {
    }

    /** readComponents(ComponentsAccess): subclasses take their portable state back. */
    protected void method_57568(class_9473 access) {
    }

    /** removeFromCopiedStackNbt: drops from a copied tag what travels as components instead. */
    public void method_57569(class_2487 nbt) {
    }

    /** readComponents(ItemStack): the stack's components become this block entity's. */
    public final void method_58683(class_1799 stack) {
        Map<class_9331<?>, Object> from = new LinkedHashMap<>(stack.getComponentMap());
        Access access = new Access(from);
        method_57568(access);
        from.keySet().removeAll(access.read);
        components.clear();
        components.putAll(from);
        method_5431();
    }

    /** createComponentMap: what a dropped item carries (the kept components plus addComponents). */
    public final Map<class_9331<?>, Object> createComponents() {
        Map<class_9331<?>, Object> out = new LinkedHashMap<>(components);
        class_9323.class_9324 builder = class_9323.method_57827();
        method_57567(builder);
        class_9323 built = builder.method_57838();
        for (class_9331<?> t : built.method_57831()) out.put(t, built.method_58694(t));
        return out;
    }

    /** toUpdatePacket: what clients get when this block entity changes; none by default. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** toInitialChunkDataNbt: the tag sent with the chunk; empty by default. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    /** Hands components to readComponents and notes which ones the block entity asked for. */
    private static final class Access implements class_9473 {
        private final Map<class_9331<?>, Object> values;
        private final java.util.Set<class_9331<?>> read = new java.util.HashSet<>();

        Access(Map<class_9331<?>, Object> values) { this.values = values; }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T method_58694(class_9331<T> type) {
            read.add(type);
            return (T) values.get(type);
        }
    }

    /** BlockEntity.ComponentsAccess: reads components handed to a block entity. */
    public interface class_9473 {
        /** get */
        <T> T method_58694(class_9331<T> type);

        /** getOrDefault */
        default <T> T method_58695(class_9331<? extends T> type, T fallback) {
            @SuppressWarnings("unchecked")
            T v = (T) method_58694((class_9331<Object>) type);
            return v != null ? v : fallback;
        }
    }
}
