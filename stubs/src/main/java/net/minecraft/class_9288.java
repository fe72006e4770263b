// Stand-in for Minecraft's net.minecraft.component.type.ContainerComponent (intermediary class_9288): not the real game; only what the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The item stacks of a container item, by slot (copies in, copies out). */
public final class class_9288 {
    /** DEFAULT: no stacks. */
    public static final class_9288 field_49334 = new class_9288(List.of());

    /** Saved as a list of {slot, item} compounds for the non-empty slots. */
    public static final Codec<class_9288> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_9288 input) {
            class_2499 list = new class_2499();
            for (int i = 0; i < input.stacks.size(); i++) {
                class_1799 s = input.stacks.get(i);
                if (s.method_7960()) continue;
                class_2487 slot = new class_2487();
                slot.method_10569("slot", i);
                slot.method_10566("item", s.method_57358(null));
                list.add(slot);
            }
            return DataResult.success(class_2509.convertTo(ops, list));
        }

        @Override public <T> DataResult<class_9288> parse(DynamicOps<T> ops, T input) {
            if (!(class_2509.convertFrom(ops, input) instanceof class_2499 list)) return DataResult.error(() -> "Not a container list: " + input);
            List<class_1799> stacks = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                class_2487 slot = list.method_10602(i);
                int index = slot.method_10550("slot");
                if (index < 0 || index >= 256) return DataResult.error(() -> "Bad container slot " + index);
                while (stacks.size() <= index) stacks.add(class_1799.field_8037);
                stacks.set(index, class_1799.method_57359(null, slot.method_10562("item")));
            }
            return DataResult.success(method_57493(stacks));
        }
    };

    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) { this.stacks = stacks; }

    /** fromStacks: copies the stacks; trailing empty slots are dropped. */
    public static class_9288 method_57493(List<class_1799> stacks) {
        int last = stacks.size();
        while (last > 0 && stacks.get(last - 1).method_7960()) last--;
        if (last == 0) return field_49334;
        List<class_1799> copy = new ArrayList<>(last);
        for (int i = 0; i < last; i++) copy.add(stacks.get(i).method_7972());
        return new class_9288(List.copyOf(copy));
    }

    /** stream: copies of the stacks, slot order (empty slots included). */
    public Stream<class_1799> method_57489() { return stacks.stream().map(class_1799::method_7972); }

    @Override public boolean equals(Object o) {
        return o instanceof class_9288 c && class_1799.method_57362(c.stacks, stacks);
    }
    @Override public int hashCode() { return stacks.size(); }
    @Override public String toString() { return "Container" + stacks; }
}
