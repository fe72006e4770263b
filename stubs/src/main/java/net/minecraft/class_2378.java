// Stand-in for Minecraft's net.minecraft.registry.Registry (intermediary class_2378): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** A registry of values by id. The implementation is class_2370 (SimpleRegistry). */
public interface class_2378<T> extends Iterable<T> {

    /** register(registry, id, value): adds the value and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(class_5321.method_29179(registry.getKey(), id), value);
        return value;
    }

    /** The key of this registry. */
    class_5321<? extends class_2378<T>> getKey();

    /** containsId */
    boolean method_10250(class_2960 id);

    /** getOrEmpty */
    Optional<T> method_17966(class_2960 id);

    /** entryOf(key): the registered entry; throws when absent. */
    class_6880.class_6883<T> method_40290(class_5321<T> key);

    /** getIndexedEntries: the entries by raw id. */
    class_2359<class_6880<T>> method_40295();

    /** get(id): the value of an id, or null. */
    T method_10223(class_2960 id);

    /** getId(value): the id of a value, or null. */
    class_2960 method_10221(T value);

    /** The entry of a value, if registered. */
    Optional<class_6880.class_6883<T>> getEntry(T value);

    /** The entry of an id, if registered. */
    Optional<class_6880.class_6883<T>> getEntry(class_2960 id);

    /** The raw id (registration order) of a value, or -1. */
    int getRawId(T value);

    /** Every entry, in registration order. */
    Stream<class_6880.class_6883<T>> streamEntries();

    Stream<T> stream();

    /** Binds a tag to the given ids (the tag loader calls it); unknown ids are skipped. */
    void setTag(class_6862<T> tag, java.util.Collection<class_2960> ids);

    /** After freezing, register throws. */
    void freeze();
}
