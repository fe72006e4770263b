// Stand-in for Minecraft's net.minecraft.registry.entry.RegistryEntry (and RegistryEntry.Reference, class_6883) (intermediary class_6880): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A registry value as held by the registry, with its key and tags. */
public interface class_6880<T> {
    T value();

    /** isIn(tag) */
    boolean method_40220(class_6862<T> tag);

    /** matchesKey(key) */
    boolean method_40225(class_5321<T> key);

    /** RegistryEntry.Reference: an entry registered under a key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        private final Set<class_6862<T>> tags = new HashSet<>();

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T value() { return value; }

        public class_5321<T> registryKey() { return key; }

        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }

        @Override public boolean method_40225(class_5321<T> other) { return key.equals(other); }

        /** Replaces the tags this entry is in (the tag loader calls it). */
        public void setTags(Collection<class_6862<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        public Set<class_6862<T>> tags() { return Set.copyOf(tags); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
