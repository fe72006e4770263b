// Stand-in for Minecraft's net.minecraft.state.property.EnumProperty (intermediary class_2754): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.Locale;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <E extends Enum<E>> class_2754<E> of(String name, Class<E> type) {
        return new class_2754<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override
    public List<T> getValues() { return values; }

    @Override
    public String name(T value) {
        // The game takes each value's own string id; here any value that is not a direction is
        // named by its toString in lower case.
        if (value instanceof class_2350 d) return d.method_10151();
        return value.toString().toLowerCase(Locale.ROOT);
    }
}
