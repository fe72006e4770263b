// Stand-in for Minecraft's net.minecraft.component.ComponentMap (and ComponentMap.Builder, class_9324) (intermediary class_9323): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An immutable map of component types to values. */
public interface class_9323 {
    /** get(type): the value, or null. */
    <T> T method_58694(class_9331<? extends T> type);

    /** getTypes */
    Set<class_9331<?>> method_57831();

    /** builder() */
    static class_9324 method_57827() { return new class_9324(); }

    /** ComponentMap.Builder */
    final class class_9324 {
        private final Map<class_9331<?>, Object> values = new LinkedHashMap<>();

        /** add(type, value): a null value removes the type. */
        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        /** build */
        public class_9323 method_57838() {
            Map<class_9331<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            return new class_9323() {
                @SuppressWarnings("unchecked")
                @Override public <T> T method_58694(class_9331<? extends T> type) { return (T) copy.get(type); }
                @Override public Set<class_9331<?>> method_57831() { return copy.keySet(); }
                @Override public String toString() { return copy.toString(); }
            };
        }
    }
}
