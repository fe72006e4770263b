// Stand-in for Minecraft's net.minecraft.state.property.Property (intermediary class_2769): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed, ordered list of values. */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public Class<T> getType() { return type; }

    /** Every value, in order; the first is the default of a fresh state. */
    public abstract List<T> getValues();

    /** The value's name as written in NBT and block-state strings. */
    public abstract String name(T value);

    /** Parses a value name, empty if it is not one of this property's values. */
    public Optional<T> parse(String valueName) {
        for (T v : getValues()) {
            if (name(v).equals(valueName)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() { return "Property{" + name + "}"; }
}
