/*
 * Maps keys to context values by reference identity rather than equals(), so two equal but
 * distinct keys get separate entries.
 */
package net.galvalor.brecher_hyperspace_rifts.runtime;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

final class IdentityContextLocator<K, V> {
    private final IdentityHashMap<K, V> values = new IdentityHashMap<>();

    void create(K key, V value) {
        Objects.requireNonNull(key, "key"); Objects.requireNonNull(value, "value");
        // Rejects a second value for the same key instead of replacing it, and leaves the existing
        // entry in place.
        if (values.putIfAbsent(key, value) != null)
            throw new IllegalStateException("duplicate context for identity@" + System.identityHashCode(key));
    }

    V require(K key) {
        Objects.requireNonNull(key, "key");
        V value = values.get(key);
        if (value == null) throw new IllegalStateException("missing context for identity@" + System.identityHashCode(key));
        return value;
    }

    Optional<V> find(K key) { return Optional.ofNullable(values.get(key)); }

    void remove(K key, V expected) {
        // Removes the entry only if the key still maps to this same value. Otherwise it throws and
        // leaves the map unchanged.
        if (!values.remove(key, expected)) throw new IllegalStateException("context identity changed during removal");
    }

    /**
     * Returns an unmodifiable copy of the current values.
     */
    List<V> snapshot() { return List.copyOf(values.values()); }

    int size() { return values.size(); }
}
