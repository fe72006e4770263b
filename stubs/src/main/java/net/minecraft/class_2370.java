// Stand-in for Minecraft's net.minecraft.registry.SimpleRegistry (intermediary class_2370): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** A registry held in memory: ids, values and entries in registration order. */
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<class_6880.class_6883<T>> byRawId = new ArrayList<>();
    private final Map<class_6862<T>, List<class_6880.class_6883<T>>> tags = new HashMap<>();
    private boolean frozen;

    public class_2370(class_5321<? extends class_2378<T>> key) { this.key = key; }

    /** Adds a value under a key; a duplicate id or a frozen registry throws. */
    public class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        class_2960 id = entryKey.method_29177();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(entryKey, value);
        byId.put(id, ref);
        byValue.put(value, ref);
        byRawId.add(ref);
        return ref;
    }

    @Override public class_5321<? extends class_2378<T>> getKey() { return key; }

    @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }

    @Override public class_6880.class_6883<T> method_40290(class_5321<T> entryKey) {
        class_6880.class_6883<T> ref = byId.get(entryKey.method_29177());
        if (ref == null) throw new IllegalStateException("Missing key in " + key.method_29177() + ": " + entryKey);
        return ref;
    }

    @Override public class_2359<class_6880<T>> method_40295() {
        return new class_2359<>() {
            @Override public int getRawId(class_6880<T> entry) {
                return entry instanceof class_6880.class_6883<T> ref ? byRawId.indexOf(ref) : -1;
            }
            @Override public class_6880<T> get(int rawId) { return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null; }
            @Override public int size() { return byRawId.size(); }
            @Override public Iterator<class_6880<T>> iterator() { return Collections.<class_6880<T>>unmodifiableList(byRawId).iterator(); }
        };
    }

    @Override public T method_10223(class_2960 id) {
        class_6880.class_6883<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public class_2960 method_10221(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? null : ref.registryKey().method_29177();
    }

    @Override public Optional<class_6880.class_6883<T>> getEntry(T value) { return Optional.ofNullable(byValue.get(value)); }

    @Override public Optional<class_6880.class_6883<T>> getEntry(class_2960 id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * The raw id is found by a linear search of the registration list, where the game's registry
     * keeps a map from value to raw id. The number returned is the same: registration order, or -1
     * when the value is not registered.
     */
    @Override public int getRawId(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? -1 : byRawId.indexOf(ref);
    }

    @Override public Stream<class_6880.class_6883<T>> streamEntries() { return List.copyOf(byRawId).stream(); }

    @Override public Stream<T> stream() { return streamEntries().map(class_6880.class_6883::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public void setTag(class_6862<T> tag, Collection<class_2960> ids) {
        List<class_6880.class_6883<T>> old = tags.remove(tag);
        if (old != null) for (class_6880.class_6883<T> ref : old) {
            Set<class_6862<T>> t = new LinkedHashSet<>(ref.tags());
            t.remove(tag);
            ref.setTags(t);
        }
        List<class_6880.class_6883<T>> members = new ArrayList<>();
        for (class_2960 id : ids) {
            class_6880.class_6883<T> ref = byId.get(id);
            if (ref == null) continue;
            members.add(ref);
            Set<class_6862<T>> t = new LinkedHashSet<>(ref.tags());
            t.add(tag);
            ref.setTags(t);
        }
        tags.put(tag, members);
    }

    @Override public void freeze() { frozen = true; }

    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
