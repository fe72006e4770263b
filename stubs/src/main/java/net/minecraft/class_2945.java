// Stand-in for Minecraft's net.minecraft.entity.data.DataTracker (intermediary class_2945): not the real game; only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity's synced values. Keys are registered per entity class (ids continue after the
 * superclass's), each entity fills in defaults through its Builder, and set marks the value dirty.
 */
public class class_2945 {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object[] values;
    private final boolean[] dirty;

    private class_2945(Object[] values) {
        this.values = values;
        this.dirty = new boolean[values.length];
    }

    /** A new key for the class: one past the highest id of the class and its superclasses. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int id = highestId(owner) + 1;
        LAST_ID.put(owner, id);
        return new class_2940<>(id, handler);
    }

    private static int highestId(Class<?> type) {
        int highest = -1;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null && last > highest) {
                highest = last;
            }
        }
        return highest;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        T value = (T) entry(data);
        return data.handler().copy(value);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        entry(data);
        if (!java.util.Objects.equals(values[data.id()], value)) {
            values[data.id()] = value;
            dirty[data.id()] = true;
        }
    }

    public boolean isDirty() {
        for (boolean d : dirty) {
            if (d) {
                return true;
            }
        }
        return false;
    }

    private Object entry(class_2940<?> data) {
        if (data.id() >= values.length || values[data.id()] == null) {
            throw new IllegalArgumentException("Tracked data " + data.id() + " was not registered for this entity");
        }
        return values[data.id()];
    }

    /** Collects the entity's defaults (every key must get one) and builds the tracker. */
    public static class class_9222 {
        private final class_1297 entity;
        private final Map<Integer, Object> defaults = new HashMap<>();

        public class_9222(class_1297 entity) {
            this.entity = entity;
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (defaults.containsKey(data.id())) {
                throw new IllegalArgumentException("Duplicate tracked data id " + data.id() + " on " + entity.getClass().getName());
            }
            defaults.put(data.id(), value);
            return this;
        }

        public class_2945 build() {
            int size = 0;
            for (int id : defaults.keySet()) {
                size = Math.max(size, id + 1);
            }
            Object[] values = new Object[size];
            defaults.forEach((id, value) -> values[id] = value);
            return new class_2945(values);
        }
    }
}
