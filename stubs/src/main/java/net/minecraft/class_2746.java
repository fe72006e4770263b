// Stand-in for Minecraft's net.minecraft.state.property.BooleanProperty (intermediary class_2746): not the real game; only what the mod calls.
package net.minecraft;

import java.util.List;

public final class class_2746 extends class_2769<Boolean> {
    private static final List<Boolean> VALUES = List.of(true, false);

    private class_2746(String name) {
        super(name, Boolean.class);
    }

    /** of */
    public static class_2746 method_11825(String name) {
        return new class_2746(name);
    }

    @Override
    public List<Boolean> getValues() { return VALUES; }

    @Override
    public String name(Boolean value) { return value.toString(); }
}
