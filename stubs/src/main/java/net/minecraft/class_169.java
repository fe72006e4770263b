// Stand-in for Minecraft's net.minecraft.loot.context.LootContextParameter (intermediary class_169): not the real game; only what the mod calls.
package net.minecraft;

/** A named value a loot roll can be given (origin, this entity, tool, ...). */
public final class class_169<T> {
    private final String name;

    public class_169(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return "<parameter minecraft:" + name + ">"; }
}
