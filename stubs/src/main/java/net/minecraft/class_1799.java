// Stand-in for Minecraft's net.minecraft.item.ItemStack (intermediary class_1799): not the real game; only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** An item, a count, and the data components set on this stack. */
public class class_1799 { // (H10: not final: Mojang ItemStack extends it)
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        if (this == field_8037) return;
        this.count = count;
    }

    /** increment */
    public void method_7933(int amount) {
        method_7939(this.count + amount);
    }

    /** decrement */
    public void method_7934(int amount) {
        method_7939(this.count - amount);
    }

    /** getMaxCount */
    public int method_7914() {
        return method_7960() ? 64 : item.getMaxCount();
    }

    public boolean isStackable() {
        return method_7914() > 1;
    }

    /** split: takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 out = method_46651(n);
        method_7934(n);
        return out;
    }

    /** copy */
    public class_1799 method_7972() {
        return method_46651(method_7947());
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (method_7960() || count <= 0) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T v = method_57824(type);
        return v != null ? v : fallback;
    }

    /** contains */
    public boolean method_57826(class_9331<?> type) {
        // Likewise false for a component that only the item's defaults supply, unlike Minecraft,
        // where such a component counts as present.
        return components.containsKey(type);
    }

    /** set: returns the previous value. A null value removes the component. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    /** remove: returns the removed value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        if (this == field_8037) return null;
        return (T) components.remove(type);
    }

    /** The components set on this stack, in the order they were set. */
    public Map<class_9331<?>, Object> getComponentMap() {
        return java.util.Collections.unmodifiableMap(components);
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return a.components.equals(b.components);
    }

    /** areEqual: same item, count and components. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    /** stacksEqual: both lists hold equal stacks in the same order. */
    public static boolean method_57362(List<class_1799> a, List<class_1799> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!method_7973(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    /** CODEC: {id, count, components: {"ns:type": value by the type's codec}}; an empty stack does not encode. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) return DataResult.error(() -> "Empty ItemStack not allowed");
            Map<String, T> m = new LinkedHashMap<>();
            m.put("id", ops.createString(String.valueOf(class_7923.field_41178.method_10221(stack.item))));
            m.put("count", ops.createInt(stack.count));
            if (!stack.components.isEmpty()) {
                DataResult<T> comps = writeComponents(ops, stack.components);
                if (comps.error().isPresent()) return comps;
                m.put("components", comps.result().orElseThrow());
            }
            return DataResult.success(ops.createMap(m));
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                if (!m.containsKey("id")) return DataResult.error(() -> "No key id in " + m.keySet());
                String idText = ops.getStringValue(m.get("id")).result().orElse("");
                class_2960 id = class_2960.method_12829(idText);
                class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
                if (item == null || item == class_1802.field_8162) return DataResult.error(() -> "Unknown item " + idText);
                int count = m.containsKey("count") ? ops.getNumberValue(m.get("count")).result().map(Number::intValue).orElse(1) : 1;
                if (count <= 0 || count > 99) return DataResult.error(() -> "Bad count " + count);
                class_1799 stack = new class_1799(item, count);
                if (m.containsKey("components")) {
                    DataResult<Map<class_9331<?>, Object>> comps = readComponents(ops, m.get("components"));
                    if (comps.error().isPresent()) return DataResult.error(() -> comps.error().get().message());
                    stack.components.putAll(comps.result().orElseThrow());
                }
                return DataResult.success(stack);
            });
        }
    };

    /** encode: the CODEC's NBT form (the stack must not be empty). */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        return field_24671.encodeStart(class_2509.INSTANCE, this).getOrThrow();
    }

    /** fromNbtOrEmpty: EMPTY for an empty compound or anything the CODEC cannot read. */
    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        if (nbt == null || nbt.isEmpty()) return field_8037;
        return field_24671.parse(class_2509.INSTANCE, (class_2520) nbt).result().orElse(field_8037);
    }

    /** Components as {"ns:type": encoded value} with each type's codec (shared with BlockEntity). */
    static <T> DataResult<T> writeComponents(DynamicOps<T> ops, Map<class_9331<?>, Object> components) {
        Map<String, T> out = new LinkedHashMap<>();
        for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) {
            class_2960 id = class_7923.field_49658.method_10221(e.getKey());
            if (e.getKey().method_57875() == null) continue; // not a saved component
            if (id == null) return DataResult.error(() -> "Unregistered component " + e.getKey());
            DataResult<T> v = encodeComponent(ops, e.getKey(), e.getValue());
            if (v.error().isPresent()) return v;
            out.put(id.toString(), v.result().orElseThrow());
        }
        return DataResult.success(ops.createMap(out));
    }

    /** Reads what writeComponents wrote. */
    static <T> DataResult<Map<class_9331<?>, Object>> readComponents(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(m -> {
            Map<class_9331<?>, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : m.entrySet()) {
                class_2960 cid = class_2960.method_12829(e.getKey());
                class_9331<?> type = cid == null ? null : class_7923.field_49658.method_10223(cid);
                if (type == null || type.method_57875() == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                DataResult<?> v = type.method_57875().parse(ops, e.getValue());
                if (v.error().isPresent()) return DataResult.error(() -> "Bad component " + e.getKey() + ": " + v.error().get().message());
                out.put(type, v.result().orElseThrow());
            }
            return DataResult.success(out);
        });
    }

    static class_2487 writeComponents(Map<class_9331<?>, Object> components) {
        return (class_2487) writeComponents(class_2509.INSTANCE, components).getOrThrow();
    }

    static Map<class_9331<?>, Object> readComponents(class_2487 nbt) {
        return readComponents(class_2509.INSTANCE, (class_2520) nbt).getOrThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeComponent(DynamicOps<T> ops, class_9331<V> type, Object value) {
        return type.method_57875().encodeStart(ops, (V) value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
