// Stand-in for Minecraft's net.minecraft.state.StateManager (intermediary class_2689): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/** Holds every state of one owner: one state for each combination of the owner's property values. */
public final class class_2689<O, S> {
    private final O owner;
    private final List<class_2769<?>> properties;
    private final List<S> states;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();

    private class_2689(O owner, List<class_2769<?>> properties,
                       BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : this.properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getValues()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<S> all = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            Map<class_2769<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S state = factory.apply(owner, values);
            byValues.put(values, state);
            all.add(state);
        }
        this.states = List.copyOf(all);
    }

    public List<S> getStates() { return states; }

    /** The property of that name, or null. */
    public class_2769<?> getProperty(String name) {
        for (class_2769<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The state holding exactly these values, or null. */
    public S lookup(Map<class_2769<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    /** getDefaultState: the first state (every property at its first value). */
    public S method_11664() {
        return states.get(0);
    }

    /** StateManager.Builder: collects the owner's properties. */
    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                for (class_2769<?> q : properties) {
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("duplicate property " + p.getName());
                }
                properties.add(p);
            }
            return this;
        }

        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
