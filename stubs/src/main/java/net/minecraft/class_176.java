// Stand-in for Minecraft's net.minecraft.loot.context.LootContextType (intermediary class_176): not the real game; only what the mod calls.
package net.minecraft;

import java.util.Set;

/** Which parameters a kind of loot roll must have and which it may have. */
public final class class_176 {
    private final String name;
    private final Set<class_169<?>> required;
    private final Set<class_169<?>> allowed;

    public class_176(String name, Set<class_169<?>> required, Set<class_169<?>> optional) {
        this.name = name;
        this.required = Set.copyOf(required);
        java.util.Set<class_169<?>> all = new java.util.HashSet<>(required);
        all.addAll(optional);
        this.allowed = Set.copyOf(all);
    }

    public Set<class_169<?>> getRequired() { return required; }

    public Set<class_169<?>> getAllowed() { return allowed; }

    @Override
    public String toString() { return "LootContextType{" + name + "}"; }
}
