// Stand-in for Minecraft's net.minecraft.state.property.DirectionProperty (intermediary class_2753): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

public final class class_2753 extends class_2754<class_2350> {
    private class_2753(String name, List<class_2350> values) {
        super(name, class_2350.class, values);
    }

    public static class_2753 of(String name, class_2350... values) {
        return new class_2753(name, values.length == 0 ? List.of(class_2350.values()) : List.of(values));
    }
}
