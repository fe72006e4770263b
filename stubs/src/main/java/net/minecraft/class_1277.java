// Stand-in for Minecraft's net.minecraft.inventory.SimpleInventory (intermediary class_1277): not the real game; only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A fixed number of slots in memory; markDirty tells the listeners. */
public class class_1277 implements class_1263 {
    private final class_1799[] stacks;
    private final List<class_1265> listeners = new ArrayList<>();

    public class_1277(int size) {
        this.stacks = new class_1799[size];
        java.util.Arrays.fill(stacks, class_1799.field_8037);
    }

    /** addListener */
    public void method_5489(class_1265 listener) {
        listeners.add(listener);
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        if (slot < 0 || slot >= stacks.length || stacks[slot].method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 out = stacks[slot].method_7971(amount);
        if (stacks[slot].method_7960()) stacks[slot] = class_1799.field_8037;
        method_5431();
        return out;
    }

    @Override
    public class_1799 method_5441(int slot) {
        if (slot < 0 || slot >= stacks.length) return class_1799.field_8037;
        class_1799 out = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        return out;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        class_1799 s = stack == null ? class_1799.field_8037 : stack;
        // Caps only at the inventory's limit, not at the item's own max stack size as the game
        // does; null becomes empty here, where the game's list would throw.
        if (!s.method_7960() && s.method_7947() > method_5444()) s.method_7939(method_5444());
        stacks[slot] = s;
        method_5431();
    }

    @Override
    public void method_5431() {
        for (class_1265 l : List.copyOf(listeners)) l.method_5453(this);
    }

    @Override
    public String toString() {
        // Prints every slot, empty ones too; the game lists only non-empty stacks.
        return java.util.Arrays.toString(stacks);
    }
}
